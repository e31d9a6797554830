package com.telbetix.gateway.models.config;

/**
 * Reads the configuration of a microservice of the given type.
 */
public interface ConfigReaderInterface {
    GtwMicroserviceConfig getConfig(ConfigType type, String name);
}
