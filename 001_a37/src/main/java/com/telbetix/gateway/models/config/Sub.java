package com.telbetix.gateway.models.config;

/**
 * A sub of a section; eventPolicy and eventTTL, when set, replace the service defaults.
 */
public class Sub {
    private String id;
    private String name;
    private String eventPolicy;
    private String eventTTL;
    private SubConf conf;
    private SubMessage message;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEventPolicy() {
        return eventPolicy;
    }

    public String getEventTTL() {
        return eventTTL;
    }

    public SubConf getConf() {
        return conf;
    }

    public SubMessage getMessage() {
        return message;
    }
}
