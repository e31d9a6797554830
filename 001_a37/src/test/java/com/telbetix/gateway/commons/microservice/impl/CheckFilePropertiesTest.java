package com.telbetix.gateway.commons.microservice.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.gateway.commons.config.ConfigHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.spi.ConfigProviderResolver;
import org.eclipse.microprofile.config.spi.ConfigSource;
import org.junit.jupiter.api.Test;

class CheckFilePropertiesTest {
    private final CheckFileProperties checkFileProperties = new CheckFileProperties();

    private static Config config() {
        return ConfigProviderResolver.instance().getBuilder().addDefaultSources().build();
    }

    @Test
    void configOverridesTheFileOnlyWhenOverridable() throws Exception {
        Path dir = Files.createDirectories(Paths.get(ConfigHelper.CONFIG_DIR));
        Files.writeString(dir.resolve("check.properties"), "a37.test.kept=file\na37.test.overridden=file\n");
        System.setProperty("a37.test.overridden", "system");
        Config config = config();

        ConfigSource source = checkFileProperties.getConfig(config, "check.properties", true, true);
        assertEquals("file", source.getValue("a37.test.kept"));
        assertEquals("system", source.getValue("a37.test.overridden"));
        assertEquals("file", checkFileProperties.getConfig(config, "check.properties", true, false)
                .getValue("a37.test.overridden"));
    }

    @Test
    void missingFileFailsOnlyWhenMandatory() {
        Exception missing = assertThrows(IllegalStateException.class,
                () -> checkFileProperties.getConfig(config(), "none.properties", true, true));
        assertTrue(missing.getMessage().contains("none.properties"));
        assertTrue(checkFileProperties.getConfig(config(), "none.properties", false, true).getPropertyNames().isEmpty());
    }
}
