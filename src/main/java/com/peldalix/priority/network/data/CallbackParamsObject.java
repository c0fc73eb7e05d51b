/*
 * Adds a loosely typed params map to the action name; subclasses read their values from it.
 */
package com.peldalix.priority.network.data;

import java.util.Map;

/**
 * Payload whose data comes as the JSON object "params". Gson fills the map, numbers as Double.
 */
public class CallbackParamsObject extends CallbackBaseObject {
    public Map<String, Object> params;

    public Map<String, Object> getParams() {
        return params;
    }
}
