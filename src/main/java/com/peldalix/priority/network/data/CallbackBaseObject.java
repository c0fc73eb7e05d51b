/*
 * Holds the action name every page payload carries; subclasses add their fields.
 */
package com.peldalix.priority.network.data;

/**
 * Base of every payload the page sends through the "Android" interface.
 */
public class CallbackBaseObject {
    public String action;

    public String getAction() {
        return action;
    }
}
