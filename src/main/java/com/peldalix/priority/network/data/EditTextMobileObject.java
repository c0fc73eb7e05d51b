/*
 * Payload Gson builds for EditTextMobileCallback holding the field's current text; both accessors
 * log every call, and the text is null when the JSON lacks currentText.
 */
package com.peldalix.priority.network.data;

import android.util.Log;

public class EditTextMobileObject extends CallbackBaseObject {
    private String currentText;

    public String getCurrentText() {
        Log.i(getClass().getSimpleName(), "getCurrentText()");
        return currentText;
    }

    public void setCurrentText(String currentText) {
        Log.i(getClass().getSimpleName(), "setCurrentText("+currentText+")");
        this.currentText = currentText;
    }
}
