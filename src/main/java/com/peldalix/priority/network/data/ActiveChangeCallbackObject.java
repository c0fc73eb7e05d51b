/*
 * Gson-filled payload from ActiveChangeCallback carrying an integer activationState, which stays 0
 * when the JSON omits it.
 */
package com.peldalix.priority.network.data;

public class ActiveChangeCallbackObject extends CallbackBaseObject {
    public int activationState;

    public int getActivationState() {
        return activationState;
    }

    public void setActivationState(int activationState) {
        this.activationState = activationState;
    }
}
