package com.telbetix.gateway.commons.microservice.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Delivery;
import com.telbetix.gateway.models.message.GtwMessage;
import com.telbetix.gateway.models.message.PayloadObject;
import com.telbetix.gateway.models.message.PayloadType;
import com.telbetix.gateway.models.microservice.GtwMicroserviceDef;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Runs against the local RabbitMQ.
 */
class MicroserviceImplTest {
    private static final String BROKER = "amqp://guest:guest@localhost:5672";
    private final Gson gson = new Gson();
    private final BlockingQueue<GtwMessage> undelivered = new LinkedBlockingQueue<>();
    private final MicroserviceImpl service = new MicroserviceImpl() {
        @Override
        public GtwMessage manageInvokeRequest(GtwMessage input) {
            GtwMessage answer = new GtwMessage();
            answer.setPayload(new PayloadObject(PayloadType.TXT, "echo " + input.getPayload().getValue()));
            return answer;
        }

        @Override
        public void manageUndeliveredMessage(GtwMessage undeliveredMessage) {
            undelivered.add(undeliveredMessage);
        }
    };

    private static GtwMicroserviceDef definition(String brokerUri) {
        GtwMicroserviceDef definition = new GtwMicroserviceDef();
        definition.setUuid("A37-test");
        definition.setBindingKeys(List.of("A37-test"));
        definition.setOtherValues(Map.of("gtwMicroservice.brokerUri", brokerUri));
        return definition;
    }

    @AfterEach
    void destroy() {
        service.destroy();
    }

    @Test
    void answersAnInvokeRequestOnItsReplyQueue() throws Exception {
        assertTrue(service.init(definition(BROKER)));
        ConnectionFactory factory = new ConnectionFactory();
        factory.setUri(BROKER);
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            String replyQueue = channel.queueDeclare().getQueue();
            BlockingQueue<Delivery> answers = new LinkedBlockingQueue<>();
            channel.basicConsume(replyQueue, true, (tag, delivery) -> answers.add(delivery), tag -> { });
            GtwMessage request = new GtwMessage();
            request.setPayload(new PayloadObject(PayloadType.FUN, "ping"));
            channel.basicPublish(MicroserviceImpl.EXCHANGE, "A37-test",
                    new AMQP.BasicProperties.Builder().replyTo(replyQueue).correlationId("c-1").build(),
                    gson.toJson(request).getBytes(StandardCharsets.UTF_8));

            Delivery answer = answers.poll(10, TimeUnit.SECONDS);
            assertEquals("c-1", answer.getProperties().getCorrelationId());
            assertEquals("echo ping", gson.fromJson(new String(answer.getBody(), StandardCharsets.UTF_8),
                    GtwMessage.class).getPayload().getValue());
        }
    }

    @Test
    void anUnroutableMessageComesBackAsUndelivered() throws InterruptedException {
        assertTrue(service.init(definition(BROKER)));
        GtwMessage message = new GtwMessage();
        message.setRoutingKey("nobody." + UUID.randomUUID());
        message.setTTL(60000L);
        message.setPayload(new PayloadObject(PayloadType.EVT, "lost"));

        assertTrue(service.sendMessage(message));
        GtwMessage back = undelivered.poll(10, TimeUnit.SECONDS);
        assertEquals(message.getRoutingKey(), back.getRoutingKey());
        assertEquals(60000L, back.getTTL());
        assertEquals("lost", back.getPayload().getValue());
    }

    @Test
    void anUnreachableBrokerFailsInitAndSend() {
        assertFalse(service.init(definition("amqp://guest:guest@localhost:1")));
        assertFalse(service.sendMessage(new GtwMessage()));
    }
}
