package com.telbetix.iotspi.moxa.listener;

/**
 * Receives the manager's log lines.
 */
public interface LogReceiverInterface {
    /**
     * Called synchronously, possibly from the polling thread.
     */
    void logForward(String aText);
}
