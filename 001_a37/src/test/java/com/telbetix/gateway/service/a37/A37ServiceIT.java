package com.telbetix.gateway.service.a37;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.telbetix.gateway.models.config.GtwMicroserviceConfig;
import com.telbetix.gateway.models.message.GtwMessage;
import com.telbetix.gateway.models.message.PayloadType;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the built WAR in Payara Micro with the shipped MultiDummy settings and drives it from
 * outside, over HTTP and the local RabbitMQ.
 */
class A37ServiceIT {
    private static final String SERVICES = "http://localhost:8080/gtw-service-a37/services/";
    private static final Gson GSON = new Gson();
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final BlockingQueue<GtwMessage> EVENTS = new LinkedBlockingQueue<>();
    private static Process payara;
    private static Connection connection;
    private static Channel channel;
    private static GtwMessage firstPluginEvent;

    @BeforeAll
    static void start(@TempDir Path configDir) throws Exception {
        Files.createDirectories(configDir.resolve("A37"));
        Files.copy(Paths.get("../config/a37-multidummy.properties"), configDir.resolve("a37-multidummy.properties"));
        Files.copy(Paths.get("../config/A37/dummy01.json"), configDir.resolve("A37/dummy01.json"));

        connection = new ConnectionFactory().newConnection();
        channel = connection.createChannel();
        channel.exchangeDeclare("gateway", "topic", true);
        String queue = channel.queueDeclare().getQueue();
        channel.queueBind(queue, "gateway", "#.a37");
        channel.basicConsume(queue, true, (tag, delivery) -> EVENTS.add(parse(delivery.getBody())), tag -> { });

        ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", "target/payara-micro.jar", "--nocluster", "--deploy", "target/gtw-service-a37.war")
                .redirectErrorStream(true).redirectOutput(Paths.get("target/payara-it.log").toFile());
        builder.environment().put("CONFIG_NAME", "a37-multidummy.properties");
        builder.environment().put("CONFIG_DIR", configDir.toString());
        payara = builder.start();
        firstPluginEvent = awaitMessage(message -> message.getPayload().getType() == PayloadType.EVT, 240);
    }

    @AfterAll
    static void stop() throws Exception {
        payara.destroy();
        if (!payara.waitFor(60, TimeUnit.SECONDS))
            payara.destroyForcibly();
        connection.close();
    }

    private static GtwMessage parse(byte[] body) {
        return GSON.fromJson(new String(body, StandardCharsets.UTF_8), GtwMessage.class);
    }

    private static GtwMessage awaitMessage(Predicate<GtwMessage> wanted, int seconds) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        GtwMessage message;
        do {
            message = EVENTS.poll(1, TimeUnit.SECONDS);
        } while ((message == null || !wanted.test(message)) && System.currentTimeMillis() < deadline);
        assertNotNull(message, "message expected on the gateway exchange");
        return message;
    }

    private static GtwMessage awaitEvent(String text) throws InterruptedException {
        return awaitMessage(m -> m.getPayload().getType() == PayloadType.EVT && m.getPayload().getValue().contains(text), 20);
    }

    private static HttpResponse<String> http(HttpRequest.Builder request) throws Exception {
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static GtwMessage invoke(String type, String value) throws Exception {
        String replyQueue = channel.queueDeclare().getQueue();
        Map<String, Object> request = Map.of("payload", Map.of("type", type, "value", value));
        channel.basicPublish("gateway", "A37-dummy01", new AMQP.BasicProperties.Builder().replyTo(replyQueue).build(),
                GSON.toJson(request).getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 100; i++) {
            GetResponse answer = channel.basicGet(replyQueue, true);
            if (answer != null)
                return parse(answer.getBody());
            Thread.sleep(100);
        }
        throw new AssertionError("no answer to " + type);
    }

    @Test
    void pluginEventsReachTheExchangeWithTheirSubTtl() {
        assertEquals("A37-dummy01.a37", firstPluginEvent.getRoutingKey());
        assertTrue(firstPluginEvent.getPayload().getValue().contains("Counter"));
        assertEquals("2".equals(firstPluginEvent.getFrom()) ? Long.valueOf(30000) : null, firstPluginEvent.getTTL());
    }

    @Test
    void simulatefireSendsTheFirstSubDefaults() throws Exception {
        assertEquals(200, http(HttpRequest.newBuilder(URI.create(SERVICES + "simulatefire"))).statusCode());
        GtwMessage event = awaitEvent("SIM001");
        assertEquals("1", event.getFrom());
        assertTrue(event.getPayload().getValue().contains("\"Note\":\"\""));
    }

    @Test
    void sendevtSendsThePostedEvent() throws Exception {
        HttpResponse<String> response = http(HttpRequest.newBuilder(URI.create(SERVICES + "sendevt"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"sourceSubId\":\"2\",\"data\":{\"Targa\":\"IT999SE\"}}")));
        assertEquals(200, response.statusCode());
        assertEquals("2", awaitEvent("IT999SE").getFrom());
    }

    @Test
    void rcvevtWithoutHttpPluginAnswersEmpty() throws Exception {
        HttpResponse<String> response = http(HttpRequest.newBuilder(URI.create(SERVICES + "rcvevt")));
        assertEquals(200, response.statusCode());
        assertEquals("", response.body());
    }

    @Test
    void k10InvokeAnswersThePluginMap() throws Exception {
        GtwMessage answer = invoke("K10", "{\"subId\":\"1\",\"data\":{\"STRINGA\":\"ciao\"}}");
        assertEquals(PayloadType.MAP, answer.getPayload().getType());
        assertEquals(Map.of("STRINGA", "ciao"), GSON.fromJson(answer.getPayload().getValue(), Map.class));
    }

    @Test
    void funPluginConfigAnswersTheConfiguration() throws Exception {
        GtwMessage answer = invoke("FUN", "PLUGIN.CONFIG");
        assertEquals(PayloadType.TXT, answer.getPayload().getType());
        GtwMicroserviceConfig config = GSON.fromJson(answer.getPayload().getValue(), GtwMicroserviceConfig.class);
        assertEquals("dummy01", config.getSez().getId());
        assertEquals(2, config.getSez().getSubTable().size());
    }
}
