package com.telbetix.gateway.models.message;

/**
 * Message exchanged on the gateway bus; a null TTL means it never expires.
 */
public class GtwMessage {
    private String from;
    private String routingKey;
    private Long TTL;
    private PayloadObject payload;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getRoutingKey() {
        return routingKey;
    }

    public void setRoutingKey(String routingKey) {
        this.routingKey = routingKey;
    }

    public Long getTTL() {
        return TTL;
    }

    public void setTTL(Long TTL) {
        this.TTL = TTL;
    }

    public PayloadObject getPayload() {
        return payload;
    }

    public void setPayload(PayloadObject payload) {
        this.payload = payload;
    }
}
