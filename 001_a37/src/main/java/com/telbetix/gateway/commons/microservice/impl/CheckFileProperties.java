package com.telbetix.gateway.commons.microservice.impl;

import com.telbetix.gateway.commons.config.ConfigHelper;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.spi.ConfigSource;

/**
 * Reads a properties file of CONFIG_DIR as a ConfigSource.
 */
public class CheckFileProperties {

    /**
     * @param mandatory   a missing file is an error; else it gives no properties
     * @param overridable a key that config also holds takes config's value
     */
    public ConfigSource getConfig(Config config, String configName, boolean mandatory, boolean overridable) {
        Path file = Paths.get(ConfigHelper.CONFIG_DIR, configName);
        Properties properties = new Properties();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else if (mandatory) {
            throw new IllegalStateException("Missing configuration file " + file.toAbsolutePath());
        }

        Map<String, String> values = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key);
            if (overridable)
                value = config.getOptionalValue(key, String.class).orElse(value);
            values.put(key, value);
        }

        return new ConfigSource() {
            @Override
            public Map<String, String> getProperties() {
                return values;
            }

            @Override
            public Set<String> getPropertyNames() {
                return values.keySet();
            }

            @Override
            public String getValue(String propertyName) {
                return values.get(propertyName);
            }

            @Override
            public String getName() {
                return file.toString();
            }
        };
    }
}
