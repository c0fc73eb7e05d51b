/*
 * Payload for HomePageDisplayCallback whose display string acts as a flag: only the exact string
 * "true" counts as displayed.
 */
package com.peldalix.priority.network.data;

import android.util.Log;

public class HomePageDisplayObject extends CallbackBaseObject {
    private String display;

    public boolean isHomePageDisplayed(){
        Log.i(getClass().getSimpleName(), "isHomePageDisplayed()");
        return display.equals("true");
    }

    public void setDisplay(String display) {
        this.display = display;
    }
}
