/*
 * Stores gateway messages as JSON in a disk-backed BigQueue so that the A37 plugin wrapper can
 * send them later. init must run before saveMessage: it opens the queue and starts the injected
 * consumer thread, which reads the queue through getQueue and sends through getA37Wrapper.
 * stopService stops the consumer before closing the queue.
 */
package com.telbetix.gateway.service.a37.queue;

import com.bluejeans.bigqueue.BigQueue;
import com.google.gson.Gson;
import com.telbetix.gateway.commons.config.ConfigHelper;
import com.telbetix.gateway.models.message.GtwMessage;
import com.telbetix.gateway.service.a37.plugin.A37PluginWrapper;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Persistent queue of messages to be sent through the A37 plugin
 */
public class A37EventQueueService {

    @Inject
    EventQueueConsumer consumer;

    private A37PluginWrapper a37Wrapper;
    private BigQueue queue;
    private Gson gson;

    public A37PluginWrapper getA37Wrapper() {
        return a37Wrapper;
    }

    public void init(A37PluginWrapper a37Wrapper) {
        this.a37Wrapper = a37Wrapper;
        String dir = ConfigHelper.CONFIG_PLUGINS_CACHE_DIR+"/A37/";
        // The queue is named by the microservice UUID, and its page size is 1 << 25, that is
        // 33,554,432 bytes.
        queue = new BigQueue(dir, a37Wrapper.getMicroserviceDefinition().getUuid(), 1 << 25);
        gson = new Gson();

        // The consumer must get this service before it starts, or run() would find no queue.
        consumer.init(this);
        consumer.start();
    }
    public void saveMessage(GtwMessage message) {
        queue.enqueue(gson.toJson(message).getBytes());
    }

    public void stopService() {
        consumer.stopThread();
        try {
            queue.close();
        } catch (IOException e) {
            a37Wrapper.logError(e);
        }
    }

    public BigQueue getQueue() {
        return queue;
    }
}
