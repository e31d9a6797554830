package com.telbetix.gateway.models.config;

public class GtwMicroserviceConfig {
    private Sez sez;

    public Sez getSez() {
        return sez;
    }
}
