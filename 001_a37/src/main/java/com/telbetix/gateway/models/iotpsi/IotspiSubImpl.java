package com.telbetix.gateway.models.iotpsi;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubConfInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;

public class IotspiSubImpl implements SubInterface {
    private String id;
    private String name;
    private SubConfInterface subConf;
    private SubConfInterface subMessage;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setSubConf(SubConfInterface subConf) {
        this.subConf = subConf;
    }

    @Override
    public SubConfInterface getConf() {
        return subConf;
    }

    public void setSubMessage(SubConfInterface subMessage) {
        this.subMessage = subMessage;
    }

    @Override
    public SubConfInterface getMessage() {
        return subMessage;
    }
}
