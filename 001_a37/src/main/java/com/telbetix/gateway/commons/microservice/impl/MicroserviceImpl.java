package com.telbetix.gateway.commons.microservice.impl;

import com.google.gson.Gson;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.telbetix.gateway.models.message.GtwMessage;
import com.telbetix.gateway.models.microservice.GtwMicroserviceDef;
import com.telbetix.gateway.models.microservice.InvokeException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.microprofile.config.spi.ConfigSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A gateway microservice on RabbitMQ: its queue, named after its uuid and bound to its binding
 * keys on the topic exchange "gateway", receives invoke requests; sendMessage publishes to that
 * exchange.
 */
public abstract class MicroserviceImpl {
    public static final String EXCHANGE = "gateway";

    private static final Logger LOGGER = LoggerFactory.getLogger(MicroserviceImpl.class);

    private GtwMicroserviceDef microserviceDef;
    private transient Connection connection;
    private transient Channel channel;
    private final Gson gson = new Gson();

    public boolean init(ConfigSource configSource) {
        GtwMicroserviceDef def = new GtwMicroserviceDef();
        def.setUuid(configSource.getValue("gtwMicroservice.uuid"));
        def.setBindingKeys(Arrays.asList(configSource.getValue("gtwMicroservice.bindingKeys").split("\\s*,\\s*")));
        def.setExternal(Boolean.parseBoolean(configSource.getValue("gtwMicroservice.external")));
        def.setOtherValues(new HashMap<>(configSource.getProperties()));
        return init(def);
    }

    public boolean init(GtwMicroserviceDef microserviceDef) {
        this.microserviceDef = microserviceDef;
        try {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setUri(microserviceDef.getOtherValues().get("gtwMicroservice.brokerUri"));
            connection = factory.newConnection(microserviceDef.getUuid());
            channel = connection.createChannel();
            channel.confirmSelect();
            channel.exchangeDeclare(EXCHANGE, "topic", true);
            String queue = microserviceDef.getUuid();
            channel.queueDeclare(queue, true, false, false, null);
            for (String bindingKey : microserviceDef.getBindingKeys()) {
                channel.queueBind(queue, EXCHANGE, bindingKey);
            }
            channel.addReturnListener(returned -> manageUndeliveredMessage(
                    gson.fromJson(new String(returned.getBody(), StandardCharsets.UTF_8), GtwMessage.class)));
            channel.basicConsume(queue, true, (consumerTag, delivery) -> {
                AMQP.BasicProperties request = delivery.getProperties();
                try {
                    GtwMessage answer = manageInvokeRequest(
                            gson.fromJson(new String(delivery.getBody(), StandardCharsets.UTF_8), GtwMessage.class));
                    if (request.getReplyTo() != null) {
                        AMQP.BasicProperties reply = new AMQP.BasicProperties.Builder()
                                .correlationId(request.getCorrelationId()).build();
                        synchronized (channel) {
                            channel.basicPublish("", request.getReplyTo(), reply,
                                    gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                        }
                    }
                } catch (InvokeException | RuntimeException e) {
                    logError(e);
                }
            }, consumerTag -> { });
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    /**
     * Publishes the message to the exchange with its routing key and TTL; true once the broker
     * has confirmed it.
     */
    public boolean sendMessage(GtwMessage message) {
        if (channel == null || !channel.isOpen())
            return false;
        AMQP.BasicProperties.Builder properties = new AMQP.BasicProperties.Builder();
        if (message.getTTL() != null)
            properties.expiration(message.getTTL().toString());
        try {
            synchronized (channel) {
                channel.basicPublish(EXCHANGE, message.getRoutingKey(), true, properties.build(),
                        gson.toJson(message).getBytes(StandardCharsets.UTF_8));
                return channel.waitForConfirms(5000);
            }
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    public abstract GtwMessage manageInvokeRequest(GtwMessage input) throws InvokeException;

    public abstract void manageUndeliveredMessage(GtwMessage undeliveredMessage);

    public void destroy() {
        try {
            if (channel != null && channel.isOpen())
                channel.close();
            if (connection != null && connection.isOpen())
                connection.close();
        } catch (Exception e) {
            logError(e);
        }
    }

    public GtwMicroserviceDef getMicroserviceDefinition() {
        return microserviceDef;
    }

    public void logInfo(String message) {
        LOGGER.info(message);
    }

    public void logError(String message) {
        LOGGER.error(message);
    }

    public void logError(Exception exception) {
        LOGGER.error(exception.getMessage(), exception);
    }
}
