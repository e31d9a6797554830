package com.telbetix.gateway.models.iotpsi;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezConfInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * The section handed to the plugin, built from the microservice configuration.
 */
public class IotspiSezImpl implements SezInterface {
    private String id;
    private String name;
    private String pgm;
    private String togg;
    private String pluginClass;
    private String type;
    private String uuid;
    private Logger logger;
    private boolean log;
    private SezConfInterface conf;
    private Map<String, SubInterface> subTable = new LinkedHashMap<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPgm(String pgm) {
        this.pgm = pgm;
    }

    public void setTogg(String togg) {
        this.togg = togg;
    }

    public void setPluginClass(String pluginClass) {
        this.pluginClass = pluginClass;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    @Override
    public boolean isLog() {
        return log;
    }

    public void setConf(SezConfInterface conf) {
        this.conf = conf;
    }

    @Override
    public SezConfInterface getConf() {
        return conf;
    }

    @Override
    public Map<String, SubInterface> getSubTable() {
        return subTable;
    }
}
