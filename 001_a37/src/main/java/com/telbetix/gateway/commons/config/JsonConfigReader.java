package com.telbetix.gateway.commons.config;

import com.google.gson.Gson;
import com.telbetix.gateway.models.config.ConfigReaderInterface;
import com.telbetix.gateway.models.config.ConfigType;
import com.telbetix.gateway.models.config.GtwMicroserviceConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads CONFIG_DIR/&lt;type&gt;/&lt;name&gt;.json.
 */
public class JsonConfigReader implements ConfigReaderInterface {
    @Override
    public GtwMicroserviceConfig getConfig(ConfigType type, String name) {
        try (Reader reader = Files.newBufferedReader(Paths.get(ConfigHelper.CONFIG_DIR, type.name(), name + ".json"),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, GtwMicroserviceConfig.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
