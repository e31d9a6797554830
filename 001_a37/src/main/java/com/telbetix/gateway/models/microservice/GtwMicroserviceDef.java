package com.telbetix.gateway.models.microservice;

import java.util.List;
import java.util.Map;

/**
 * Definition of a microservice on the bus: its queue (uuid), binding keys and every setting.
 */
public class GtwMicroserviceDef {
    private String uuid;
    private List<String> bindingKeys;
    private boolean external;
    private Map<String, String> otherValues;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<String> getBindingKeys() {
        return bindingKeys;
    }

    public void setBindingKeys(List<String> bindingKeys) {
        this.bindingKeys = bindingKeys;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public Map<String, String> getOtherValues() {
        return otherValues;
    }

    public void setOtherValues(Map<String, String> otherValues) {
        this.otherValues = otherValues;
    }
}
