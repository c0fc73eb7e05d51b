/*
 * Carries a single URL on top of the action name.
 */
package com.peldalix.priority.network.data;

public class OpenUrlCallbackObject extends CallbackBaseObject {
    public String url;

    public String getUrl() {
        return url;
    }
}
