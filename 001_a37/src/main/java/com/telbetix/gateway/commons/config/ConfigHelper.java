package com.telbetix.gateway.commons.config;

/**
 * Where the gateway's settings and caches are: CONFIG_DIR (environment), default "config".
 */
public final class ConfigHelper {
    public static final String CONFIG_DIR = System.getenv().getOrDefault("CONFIG_DIR", "config");
    public static final String CONFIG_PLUGINS_CACHE_DIR = CONFIG_DIR + "/cache/plugins";

    private ConfigHelper() {
    }
}
