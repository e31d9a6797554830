package com.telbetix.gateway.commons.a37;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.Gson;
import com.telbetix.gateway.models.config.Sez;

import org.junit.jupiter.api.Test;

class A37UtilitiesTest {
    private final Sez sez = new Gson().fromJson("{\"subTable\": {"
            + "\"a\": {\"id\": \"1\", \"eventPolicy\": \"TTL\", \"eventTTL\": \"500\"},"
            + "\"b\": {\"id\": \"2\"},"
            + "\"c\": {\"id\": \"3\", \"eventPolicy\": \"NONE\"},"
            + "\"d\": {\"id\": \"4\", \"eventTTL\": \"100\"}}}", Sez.class);

    @Test
    void subSettingsReplaceTheDefaults() {
        assertEquals(500L, A37Utilities.calculateTTL(sez, "1", "NONE", "9000"));
        assertNull(A37Utilities.calculateTTL(sez, "3", "TTL", "9000"));
        assertEquals(100L, A37Utilities.calculateTTL(sez, "4", "TTL", "9000"));
    }

    @Test
    void defaultsApplyToSubsWithoutTheirOwn() {
        assertEquals(9000L, A37Utilities.calculateTTL(sez, "2", "TTL", "9000"));
        assertNull(A37Utilities.calculateTTL(sez, "2", "NONE", "9000"));
    }
}
