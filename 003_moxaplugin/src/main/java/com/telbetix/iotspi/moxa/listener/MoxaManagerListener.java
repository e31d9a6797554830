package com.telbetix.iotspi.moxa.listener;

/**
 * Receives the answers that the manager reads while polling.
 */
public interface MoxaManagerListener {
    /**
     * Called on the polling thread once per answer.
     */
    void fireMoxaEvent(MoxaManagerEvent aEvt);
}
