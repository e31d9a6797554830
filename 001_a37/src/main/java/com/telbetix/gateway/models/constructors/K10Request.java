package com.telbetix.gateway.models.constructors;

import java.util.Map;

/**
 * Invoke request for the plugin: the sub addressed and its input values.
 */
public class K10Request {
    private String subId;
    private Map<String, String> data;

    public String getSubId() {
        return subId;
    }

    public Map<String, String> getData() {
        return data;
    }
}
