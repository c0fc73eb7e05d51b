/*
 * Carries a login's numeric status and its message on top of the action name; getters return both
 * fields unchanged.
 */
package com.peldalix.priority.network.data;

/**
 * Status 1 is a successful login; any other status comes with the message to show.
 */
public class LoginActionStatusCallbackObject extends CallbackBaseObject {
    public int status;
    public String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
