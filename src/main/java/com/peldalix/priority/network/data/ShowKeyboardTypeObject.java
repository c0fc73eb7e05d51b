/*
 * Holds a keyboard type and a field height, both as strings, for a callback message. Each getter
 * and setter logs its call under the class's simple name before touching the field, and the
 * setters also log the new value.
 */
package com.peldalix.priority.network.data;

import android.util.Log;

public class ShowKeyboardTypeObject extends CallbackBaseObject {

    private String keyboardType;
    private String fieldHeight;

    public String getKeyboardType() {
        Log.i(getClass().getSimpleName(), "getKeyboardType()");
        return keyboardType;
    }

    public void setKeyboardType(String keyboardType) {
        Log.i(getClass().getSimpleName(), "setKeyboardType("+keyboardType+")");
        this.keyboardType = keyboardType;
    }

    public String getFieldHeight() {
        Log.i(getClass().getSimpleName(), "getFieldHeight()");
        return fieldHeight;
    }

    public void setFieldHeight(String fieldHeight) {
        Log.i(getClass().getSimpleName(), "setFieldHeight("+fieldHeight+")");
        this.fieldHeight = fieldHeight;
    }
}
