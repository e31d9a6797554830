/*
 * Startup singleton EJB that, on deployment, loads the configuration source named by CONFIG_NAME
 * and initializes the A37 wrapper with it. On shutdown it destroys the wrapper only when the
 * wrapper reports itself initialized.
 */
package com.telbetix.gateway.service.a37.bootstrap;

import com.telbetix.gateway.commons.microservice.impl.CheckFileProperties;
import com.telbetix.gateway.service.a37.plugin.A37PluginWrapper;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.inject.ConfigProperty;
import org.eclipse.microprofile.config.spi.ConfigSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Startup
@Singleton
public class GtwServiceA37Bootstrap  {
    @Inject
    A37PluginWrapper pluginWrapper;
    /**
     * Name of the configuration that checkFileProperties loads in init.
     */
    @Inject
    @ConfigProperty(name = "CONFIG_NAME")
    String configName;
    @Inject
    Config config;
    @Inject
    CheckFileProperties checkFileProperties;

    private static final Logger LOGGER = LoggerFactory.getLogger(GtwServiceA37Bootstrap.class);

    /**
     * Method for inizialization of service A37
     */
    @PostConstruct
    public void init() {
        // read configuration
        ConfigSource microserviceConfig = checkFileProperties
                .getConfig(config, configName, true, true);

        // init service A37
        pluginWrapper.init(microserviceConfig);
        LOGGER.info("Startup");
    }

    @PreDestroy
    public void destroy() {
        LOGGER.info("Shutdown");
        // isInitialized needs the alive flag and a successful plugin ping, so a wrapper whose
        // plugin never started or doesn't answer is not destroyed here.
        if (pluginWrapper.isInitialized())
            pluginWrapper.destroy();
    }
}
