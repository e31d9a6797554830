package com.telbetix.iotspi.moxa.listener;

/**
 * An answer read from the serial line.
 */
public class MoxaManagerEvent {
    private final String buffer;

    public MoxaManagerEvent(String buffer) {
        // An answer already cut at the delimiter, never NoData.
        this.buffer = buffer;
    }

    public String getBuffer() {
        return buffer;
    }
}
