/*
 * Payload from LangCallback or LangUserChangeCallback carrying languageId, which is 0 when the
 * JSON omits it.
 */
package com.peldalix.priority.network.data;

public class LangUserChangeCallbackObject extends CallbackBaseObject {
    public int languageId;

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }
}
