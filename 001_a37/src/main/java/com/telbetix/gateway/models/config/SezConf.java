package com.telbetix.gateway.models.config;

import java.util.Map;

public class SezConf {
    private Map<String, String> propertyTable;

    public Map<String, String> getPropertyTable() {
        return propertyTable;
    }
}
