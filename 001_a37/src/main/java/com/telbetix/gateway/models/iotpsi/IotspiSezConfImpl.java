package com.telbetix.gateway.models.iotpsi;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezConfInterface;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IotspiSezConfImpl implements SezConfInterface {
    private Map<String, String> values = new LinkedHashMap<>();

    public void addValue(String key, String value) {
        values.put(key, value);
    }

    @Override
    public Set<String> getKeys() {
        return values.keySet();
    }

    @Override
    public String getValue(String key) {
        return values.get(key);
    }
}
