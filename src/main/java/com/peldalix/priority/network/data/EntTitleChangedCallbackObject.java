/*
 * Carries an entity's type, title and favourite flag on top of the action name; getters return the
 * fields unchanged.
 */
package com.peldalix.priority.network.data;

public class EntTitleChangedCallbackObject extends CallbackBaseObject {
    public String type;
    public String title;
    public boolean isFavorite;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFavorite() {
        return isFavorite;
    }
}
