package com.telbetix.gateway.commons.a37;

import com.telbetix.gateway.models.config.Sez;
import com.telbetix.gateway.models.config.Sub;

public final class A37Utilities {
    private A37Utilities() {
    }

    /**
     * The TTL in ms of the events of a sub: the sub's own eventPolicy/eventTTL replace the
     * defaults; any policy other than TTL gives null, a message that never expires.
     */
    public static Long calculateTTL(Sez sez, String subId, String defaultPolicy, String defaultTTL) {
        String policy = defaultPolicy;
        String ttl = defaultTTL;
        for (Sub sub : sez.getSubTable().values()) {
            if (sub.getId().equals(subId)) {
                if (sub.getEventPolicy() != null)
                    policy = sub.getEventPolicy();
                if (sub.getEventTTL() != null)
                    ttl = sub.getEventTTL();
            }
        }
        return "TTL".equals(policy) ? Long.valueOf(ttl) : null;
    }
}
