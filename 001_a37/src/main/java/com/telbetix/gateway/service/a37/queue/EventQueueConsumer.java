/*
 * Polls the shared queue in a loop and sends the oldest entry through the A37 wrapper. The entry
 * is removed only after sendMessage returns true. A failed send is retried on the next pass, and
 * later entries wait behind it.
 */
package com.telbetix.gateway.service.a37.queue;

import com.google.gson.Gson;
import com.telbetix.gateway.models.message.GtwMessage;

/**
 * Consumer thread for event queue from A37
 */
public class EventQueueConsumer extends Thread {
    private A37EventQueueService queueService;
    private volatile boolean active = true;
    private Gson gson;

    public void init(A37EventQueueService queueService) {
        this.queueService = queueService;
        gson = new Gson();
    }

    @Override
    public void run() {
        while (active) {
            if (queueService.getQueue().isEmpty()) {
                try {
                    synchronized (this) {
                        // When the queue is empty, the loop pauses for 10 ms instead of spinning.
                        this.wait(10);
                    }
                } catch (InterruptedException e) {
                    queueService.getA37Wrapper().logError(e);
                }
            } else {
                byte[] peek = queueService.getQueue().peek();
                if (peek != null) {
                    GtwMessage message = gson.fromJson(new String(peek), GtwMessage.class);
                    // The bytes are decoded with the platform default charset, matching the
                    // encoding in saveMessage.
                    if (queueService.getA37Wrapper().sendMessage(message)) {
                        // Removing message once it has been sent
                        queueService.getQueue().dequeue();
                    }
                }
            }
        }
    }

    public void stopThread() {
        // The loop sees this volatile flag at the start of its next pass, so an ongoing wait or
        // send still finishes.
        active = false;
    }
}
