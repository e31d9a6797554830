package com.telbetix.gateway.models.config;

import java.util.Map;

/**
 * A section: the plugin it runs, its settings and its subs.
 */
public class Sez {
    private String id;
    private String name;
    private String pgm;
    private String tOgg;
    private String pluginClass;
    private String type;
    private String log;
    private SezConf conf;
    private Map<String, Sub> subTable;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPgm() {
        return pgm;
    }

    public String getTOgg() {
        return tOgg;
    }

    public String getPluginClass() {
        return pluginClass;
    }

    public String getType() {
        return type;
    }

    public String getLog() {
        return log;
    }

    public SezConf getConf() {
        return conf;
    }

    public Map<String, Sub> getSubTable() {
        return subTable;
    }
}
