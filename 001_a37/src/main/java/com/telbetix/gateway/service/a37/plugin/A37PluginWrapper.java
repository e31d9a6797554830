/*
 * Bridges an IoT connector plugin to the gateway's message flow. init prefixes the definition's
 * uuid and binding keys with "A37-", starts the queue service and picks a plugin through CDI
 * qualifiers. It then lets A37StartAsyncWrapper initialize that plugin with the configuration from
 * readConfiguration and register this object as its listener. Plugin events and CDI events and
 * notices become GtwMessages with a TTL and routing key that go to the queue service. Invocations
 * from other microservices either run a K10 call on the plugin or return the loaded config, and
 * the alive flag together with the plugin's ping decides whether shutdown destroys it.
 */
package com.telbetix.gateway.service.a37.plugin;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;
import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;
import Telbetix.smeui.iotspi.interaction.SPIIoTNotice;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTConnectorInterface;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventListener;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTMessageInterface;
import Telbetix.smeui.iotspi.interaction.interfaces.http.HTTPSPIIotConnectorInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbetix.gateway.commons.a37.A37Utilities;
import com.telbetix.gateway.commons.microservice.impl.MicroserviceImpl;
import com.telbetix.gateway.models.config.ConfigReaderInterface;
import com.telbetix.gateway.models.config.ConfigType;
import com.telbetix.gateway.models.config.GtwMicroserviceConfig;
import com.telbetix.gateway.models.config.Sez;
import com.telbetix.gateway.models.config.Sub;
import com.telbetix.gateway.models.config.SubConf;
import com.telbetix.gateway.models.config.SubMessage;
import com.telbetix.gateway.models.constructors.K10Request;
import com.telbetix.gateway.models.iotpsi.IotspiSezConfImpl;
import com.telbetix.gateway.models.iotpsi.IotspiSezImpl;
import com.telbetix.gateway.models.iotpsi.IotspiSubConfImpl;
import com.telbetix.gateway.models.iotpsi.IotspiSubImpl;
import com.telbetix.gateway.models.iotpsi.IotspiSubMessageImpl;
import com.telbetix.gateway.models.message.GtwMessage;
import com.telbetix.gateway.models.message.PayloadObject;
import com.telbetix.gateway.models.message.PayloadType;
import com.telbetix.gateway.models.microservice.GtwMicroserviceDef;
import com.telbetix.gateway.models.microservice.InvokeException;
import com.telbetix.gateway.service.a37.queue.A37EventQueueService;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.ejb.EJB;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.Instance;
import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

@ApplicationScoped
public class A37PluginWrapper extends MicroserviceImpl implements SPIIoTEventListener , Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Built on the first getConfiguration call and reused after that.
     */
    private SezInterface configuration = null;
    /**
     * Static, so it is shared by every instance; it counts messages for the rate log and is reset
     * to 0 after 1000.
     */
    private static long counter = 0;
    /**
     * Taken from the microservice definition in init; when true, selectPlugin picks nothing and
     * plugin stays null.
     */
    private boolean externalPlugin = false;
    /**
     * Time of the first message in the current window of 1000.
     */
    private long start;

    /**
     * Plugin.
     */
    @Inject
    @Any
    protected Instance<SPIIoTConnectorInterface> injectedPlugins;

    /**
     * selectPlugin searches these HTTP-capable plugins before the plain connectors.
     */
    @Inject
    @Any
    protected Instance<HTTPSPIIotConnectorInterface> injectedHttpPlugins;

    /**
     * Receives every outgoing message; init passes this wrapper to it.
     */
    @Inject
    private A37EventQueueService queueService;

    @Inject
    private ConfigReaderInterface configReader;

    /**
     * Its asynchronous startWrapper initializes the plugin off the calling thread.
     */
    @EJB
    private A37StartAsyncWrapper startAsyncWrapper;

    /**
     * The selected connector; it is the same object as httpPlugin when an HTTP plugin was found.
     */
    protected SPIIoTConnectorInterface plugin;
    /**
     * Null unless an HTTP plugin was selected; sendHttpRequest checks it.
     */
    protected HTTPSPIIotConnectorInterface httpPlugin;
    /**
     * Loaded on demand by getConfig.
     */
    protected GtwMicroserviceConfig config;
    /**
     * Set to true by A37StartAsyncWrapper after plugin init and listener registration; set to
     * false by stopWrapper.
     */
    private boolean alive = false;

    private static final Logger LOGGER = LoggerFactory.getLogger(A37PluginWrapper.class);

    private ExecutorService threadPool = Executors.newFixedThreadPool(100);

    /**
     * Preference order is an HTTP plugin with the A37Plugin qualifier, then an HTTP plugin with
     * Default, then a plain connector with A37Plugin, then one with Default. The first satisfied
     * lookup wins; if none matches, an error is logged and the plugin fields are left as they
     * were.
     */
    public void selectPlugin() {
        // If plugin is external a37pluginwrapper cannot manage it
        if (!externalPlugin) {
            // Anonymous AnnotationLiteral subclasses give runtime qualifier instances that
            // Instance.select accepts.
            Annotation defaultQualifier = new AnnotationLiteral<Default>() {
                private static final long serialVersionUID = 1L;
            };

            Annotation a37Qualifier = new AnnotationLiteral<A37Plugin>() {
                private static final long serialVersionUID = 1L;
            };

            Instance<HTTPSPIIotConnectorInterface> instance = injectedHttpPlugins.select(a37Qualifier);
            if (!instance.isUnsatisfied()) {
                httpPlugin = instance.get();
                // plugin also points to the HTTP plugin, so init, invoke, ping and unplug reach
                // the same object.
                plugin = httpPlugin;
            } else {
                instance = injectedHttpPlugins.select(defaultQualifier);
                if (!instance.isUnsatisfied()) {
                    httpPlugin = instance.get();
                    plugin = httpPlugin;
                } else {
                    Instance<SPIIoTConnectorInterface> pluginInstance = injectedPlugins.select(a37Qualifier);
                    if (!pluginInstance.isUnsatisfied()) {
                        // Cleared so sendHttpRequest returns false when only a plain connector is
                        // available.
                        httpPlugin = null;
                        plugin = pluginInstance.get();
                    } else {
                        pluginInstance = injectedPlugins.select(defaultQualifier);
                        if (!pluginInstance.isUnsatisfied()) {
                            httpPlugin = null;
                            plugin = pluginInstance.get();
                        } else {
                            logError("Cannot find an injected A37Plugin in classpath.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Method that receive the plugin's SPIIoTEvent; CDI events reach the interface observer only
     *
     * @param event the event
     * @return the String
     */
    public String fieldEventPerformed(SPIIoTEvent event) {
        // The cast makes this call the interface overload, so listener and CDI events share
        // sendIoTMessage.
        return fieldEventPerformed((SPIIoTEventInterface) event);
    }

    public String fieldEventPerformed(@Observes SPIIoTEventInterface event) {
        return sendIoTMessage(event);
    }

    /**
     * Method that receive CDI SPIIoTNotice
     *
     * @param notice the notice
     * @return the String
     */
    public String fieldNoticePerformed(@Observes SPIIoTNotice notice) {
        // Observer for CDI-fired notices; they take the same path as events but get the NOT
        // payload type.
        return sendIoTMessage(notice);
    }

    /**
     * From is the message's source sub id, and the payload value is Gson's JSON of the message.
     * The TTL comes from A37Utilities.calculateTTL, using the sez config, the source sub and the
     * defaultEventPolicy and defaultEventTTL values of the definition. The routing key is the uuid
     * plus ".a37", for example "A37-X.a37".
     */
    private String sendIoTMessage(SPIIoTMessageInterface message) {
        // counter is 0 on the first message and after each reset, which opens a new timing window.
        if (counter == 0)
            start = System.currentTimeMillis();
        // Generate marker based on message class
        Marker a37evtMarker = null;
        // Only SPIIoTEvent instances get the EVT marker; any other message, including a
        // non-SPIIoTEvent event implementation, is logged and typed as NOT.
        if (message instanceof SPIIoTEvent) {
            a37evtMarker = MarkerFactory.getMarker("-EVT");
        } else {
            a37evtMarker = MarkerFactory.getMarker("-NOT");
        }
        // Message received
        LOGGER.info(a37evtMarker,
                "A37 message received by " +
                getMicroserviceDefinition().getUuid() + " A37 Wrapper: " + message);
        // Create MessageObject
        GtwMessage gtwMessage = new GtwMessage();

        // Set from
        gtwMessage.setFrom(message.getSourceSubId());
        // Set payload
        PayloadObject payload = new PayloadObject();
        // Set payload type based on message class
        if (message instanceof SPIIoTEvent) {
            payload.setType(PayloadType.EVT);
        } else {
            payload.setType(PayloadType.NOT);
        }
        // Gson serializes the message's fields by reflection into the payload string.
        payload.setValue(new Gson().toJson(message));
        gtwMessage.setPayload(payload);

        // GET defaultEvtPolicy from configuration
        String defaultEvtPolicy = getMicroserviceDefinition().getOtherValues().get("gtwMicroservice.defaultEventPolicy");
        // GET defaultEvtTTL from configuration
        String defaultEvtTTL = getMicroserviceDefinition().getOtherValues().get("gtwMicroservice.defaultEventTTL");
        // GET subTTL
        Long TTL = A37Utilities.calculateTTL(getConfig().getSez(), message.getSourceSubId(), defaultEvtPolicy, defaultEvtTTL);

        // Set TTL
        gtwMessage.setTTL(TTL);
        // Set routing key
        gtwMessage.setRoutingKey(getMicroserviceDefinition().getUuid() + ".a37");

        /*
         * Event rate statistics, logged every 1000 messages
         */
        ++counter;
        // Example: 1000 messages in 2500 ms gives seconds = 2.5 and logs a rate of 400.0 per
        // second; resetting counter makes the next message record a new start.
        if (counter == 1000) {
            long stop = System.currentTimeMillis();
            double seconds = (stop - start) / 1000.0;
            LOGGER.info(a37evtMarker, "A37 evt ratio for " + getMicroserviceDefinition().getUuid() + ": " + (1000.0 /
                    seconds));
            counter = 0;
        }

        // Delivery is left to the queue service; undelivered messages come back through
        // manageUndeliveredMessage.
        queueService.saveMessage(gtwMessage);

        // Callers get an empty string whatever happens to the message.
        return "";
    }

    /**
     * This method runs when a microservice message cannot be delivered.
     *
     * @param undeliveredMessage the GtwMessage
     */
    public void manageUndeliveredMessage(GtwMessage undeliveredMessage) {
        // The message is saved again unchanged, keeping its original TTL and routing key.
        LOGGER.info("Requeue undelivered event");
        queueService.saveMessage(undeliveredMessage);
    }

    /**
     * This method manages request invoked by other microservices.
     *
     * @param input The GtwMessage
     * @return The GtwMessage
     */
    @Override
    public GtwMessage manageInvokeRequest(GtwMessage input) throws InvokeException {
        GtwMessage response = null;
        // Dispatches on payload type. FUN and K10 have handlers; any other type gets a new
        // GtwMessage with no payload set here.
        switch (input.getPayload().getType()) {
            case FUN:
                response = manageFunRequest(input);
                break;
            case K10:
                response = manageK10Request(input);
                break;
            default:
                response = new GtwMessage();
                break;
        }

        return response;
    }

    public void simulateFire() {
        // Uses only the first sub in the plugin's list.
        SubInterface sub = plugin.getSubList().get(0);

        if (sub != null) {
            // Each row of the sub's conf table supplies one event field: the "Name" entry is the
            // key and the "DftVal" entry is the value.
            ArrayList<Hashtable<String, String>> confTable = sub.getConf().getConfTable();
            SPIIoTEvent evtField = new SPIIoTEvent(sub.getId());

            String varName = null;
            String varValue = null;

            Iterator<Hashtable<String, String>> confTableIterator = confTable.iterator();
            while (confTableIterator.hasNext()) {
                Hashtable<String, String> varRow = confTableIterator.next();
                varName = varRow.get("Name");
                varValue = varRow.get("DftVal");

                // A default of "*BLANKS", in any letter case, is sent as an empty string.
                if (varValue.equalsIgnoreCase("*BLANKS"))
                    varValue = "";

                evtField.setData(varName, varValue);
            }
            // Goes through the normal event path, so the simulated event is queued like a real
            // one.
            fieldEventPerformed(evtField);
        }
    }

    /**
     * Parses the payload JSON into a K10Request, copies it into an IoTConnectorInput, logs the
     * input, calls plugin.invoke and copies the connector's reply into a map. The map is returned
     * as JSON in a MAP payload. With a null or empty payload nothing is invoked, and Gson writes
     * the null map as "null".
     */
    private GtwMessage manageK10Request(GtwMessage input) throws InvokeException {
        GtwMessage response = new GtwMessage();

        IoTConnectorInput connInput = null;
        String jsonK10Data = input.getPayload().getValue();
        if (jsonK10Data != null && jsonK10Data.length() > 0) {
            Type k10RequestType = new TypeToken<K10Request>() {}.getType();

            K10Request k10 = new Gson().fromJson(jsonK10Data, k10RequestType);

            connInput = createConnectorInput(k10);
        }

        IoTConnectorResponse connOutput = null;
        if (connInput != null) {
            String inputValues = "";
            // c marks the first entry, so the prefix goes only before the first pair. For example,
            // {a=1, b=2} logs "Response Input Key: a = 1; b = 2", in the map's iteration order.
            int c = 0;
            // Iterate over the input prpoerty table
            for (Map.Entry<String, String> entry : connInput.getPropertyTable().entrySet()) {
                // If we are in the first cycle
                if (c == 0) {
                    inputValues = "Response Input Key: " + entry.getKey() + " = " + entry.getValue();
                } else {
                    inputValues = inputValues + "; " + entry.getKey() + " = " + entry.getValue();
                }
                c++;
            }

            Marker a37k10Marker = MarkerFactory.getMarker("-K10");
            // Write to log the K10 - all the inputValues variable
            LOGGER.info(a37k10Marker, "Invocation K10 - " + inputValues);
            connOutput = plugin.invoke(connInput);
        }

        Map<String, String> connResponse = null;
        if (connOutput != null)
            connResponse = manageConnectorResponse(connOutput);

        PayloadObject responsePayload = new PayloadObject(PayloadType.MAP, new Gson().toJson(connResponse));

        response.setPayload(responsePayload);

        return response;
    }

    private GtwMessage manageFunRequest(GtwMessage input) throws InvokeException {
        GtwMessage response = new GtwMessage();
        PayloadObject responsePayload;

        // Only the value "PLUGIN.CONFIG" gets a reply payload, which is the loaded config as JSON
        // with type TXT. Other values return a message without a payload.
        switch (input.getPayload().getValue()) {
            case "PLUGIN.CONFIG":
                responsePayload = new PayloadObject(PayloadType.TXT, new Gson().toJson(getConfig()));
                response.setPayload(responsePayload);
                break;
            default:
                break;
        }

        return response;
    }

    /**
     * Copies the sub id and every key and value of the K10 data into the connector input.
     */
    private IoTConnectorInput createConnectorInput(K10Request k10) {
        IoTConnectorInput connInput = new IoTConnectorInput();
        connInput.setSubId(k10.getSubId());

        Iterator<String> keyIterator = k10.getData().keySet().iterator();
        String key = null;
        String value = null;

        while (keyIterator.hasNext()) {
            key = keyIterator.next();
            value = k10.getData().get(key);
            connInput.addData(key, value);
        }

        return connInput;
    }

    /**
     * Copies each key and value from the connector reply into a Hashtable; Hashtable.put throws
     * NullPointerException if getData returns null for a key.
     */
    private Map<String, String> manageConnectorResponse(IoTConnectorResponse connResponse) {
        Map<String, String> responseMap = new Hashtable<>();

        Enumeration<String> keys = connResponse.getKeys();
        String key = null;
        String value = null;

        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            value = connResponse.getData(key);
            responseMap.put(key, value);
        }

        return responseMap;
    }

    @Override
    public boolean init(GtwMicroserviceDef microserviceDef) {
        // For example, uuid "X" becomes "A37-X" and binding key "k" becomes "A37-k"; getConfig
        // strips this prefix again to find the config.
        microserviceDef.setUuid("A37-" + microserviceDef.getUuid());

        LinkedList<String> newBindingKeys = new LinkedList<>();
        Iterator<String> iterator = microserviceDef.getBindingKeys().iterator();

        while (iterator.hasNext()) {
            newBindingKeys.add("A37-" + iterator.next());
        }

        microserviceDef.setBindingKeys(newBindingKeys);

        // Runs before queueService.init and plugin selection, which read the definition through
        // getMicroserviceDefinition.
        super.init(microserviceDef);
        queueService.init(this);

        // Read after super.init and before selectPlugin, so an external plugin is not selected.
        externalPlugin = getMicroserviceDefinition().isExternal();
        selectPlugin();
        // The call is asynchronous, so alive may still be false when init returns true.
        startAsyncWrapper.startWrapper(this);

        return true;
    }

    @Override
    public void destroy() {
        // Stops the thread pool and the queue service before unplugging the plugin, then lets the
        // superclass tear down.
        threadPool.shutdown();
        queueService.stopService();
        stopWrapper();

        super.destroy();
    }

    /**
     * Unplugs the plugin if one was selected; alive becomes false in both cases.
     */
    public void stopWrapper() {
        LOGGER.info("Stopping A37 wrapper for section " + getMicroserviceDefinition().getUuid());
        // Se il plugin esiste
        if (plugin != null) {
            // chiamiamo la unplug
            plugin.unplug();
        }

        alive = false;
    }

    /**
     * True only when alive is set, a plugin exists and its ping returns true.
     */
    public boolean isInitialized() {
        boolean result = false;
        if (alive) {
            if (plugin != null) {
                result = plugin.ping();
            }
        }
        return result;
    }

    /**
     * Built once; later changes to config are not reflected in the cached SezInterface.
     */
    public SezInterface getConfiguration() {
        if (configuration == null) {
            configuration = readConfiguration();
        }

        return configuration;
    }

    /**
     * Forwards the HTTP request to the HTTP plugin, if there is one.
     *
     * @return true if the request was handled
     */
    public boolean sendHttpRequest(HttpServletRequest request, HttpServletResponse response) {
        // Returns false without touching the response when the selected plugin is not an HTTP
        // plugin.
        boolean result = false;
        if (httpPlugin != null) {
            httpPlugin.manageRequest(request, response);
            result = true;
        }
        return result;
    }

    /**
     * Copies the sez fields, its property table and each sub's id, name, message conf table and
     * conf table into IotspiSez objects. Subs are stored under the same keys as in the source sub
     * table.
     */
    private SezInterface readConfiguration() {
        logInfo("Read configuration for section " + getMicroserviceDefinition().getUuid());

        Sez sez = getConfig().getSez();

        // Get the Sezione manager
        IotspiSezImpl iotspiSez = new IotspiSezImpl();
        iotspiSez.setId(sez.getId());
        iotspiSez.setName(sez.getName());
        iotspiSez.setPgm(sez.getPgm());
        iotspiSez.setTogg(sez.getTOgg());
        iotspiSez.setPluginClass(sez.getPluginClass());
        iotspiSez.setType(sez.getType());
        iotspiSez.setUUID(getMicroserviceDefinition().getUuid());
        iotspiSez.setLogger(LOGGER);
        // Only the exact, case-sensitive value "Yes" turns logging on; "yes" or null gives false.
        if (getConfig().getSez().getLog() != null && getConfig().getSez().getLog().equals("Yes"))
            iotspiSez.setLog(true);
        else
            iotspiSez.setLog(false);

        // Get sezione conf
        IotspiSezConfImpl iotspiSezConf = new IotspiSezConfImpl();
        Iterator<String> sezConfIterator = sez.getConf().getPropertyTable().keySet().iterator();
        String key = null;
        String value = null;

        while (sezConfIterator.hasNext()) {
            key = sezConfIterator.next();
            value = sez.getConf().getPropertyTable().get(key);
            iotspiSezConf.addValue(key, value);
        }

        // Set the sezConf into sezione manager
        iotspiSez.setConf(iotspiSezConf);

        Iterator<String> subIterator = sez.getSubTable().keySet().iterator();
        String subKey = null;
        while (subIterator.hasNext()) {
            // Get the sub key
            subKey = subIterator.next();
            // Get the Sub
            Sub sub = sez.getSubTable().get(subKey);
            IotspiSubImpl iotspiSub = new IotspiSubImpl();

            iotspiSub.setId(sub.getId());
            iotspiSub.setName(sub.getName());

            // Get the sub message
            SubMessage message = sub.getMessage();
            IotspiSubMessageImpl iotspiMessage = new IotspiSubMessageImpl();
            iotspiMessage.setConfTable(message.getConfTable());
            iotspiSub.setSubMessage(iotspiMessage);

            // Get the sub conf
            SubConf subConf = sub.getConf();
            IotspiSubConfImpl iotspiSubConf = new IotspiSubConfImpl();
            iotspiSubConf.setConfTable(subConf.getConfTable());
            iotspiSub.setSubConf(iotspiSubConf);

            // Put the sub into the sub table
            iotspiSez.getSubTable().put(subKey, iotspiSub);
        }

        // Return the iotspi sez object
        return iotspiSez;
    }

    /**
     * Loads the A37 config once, keyed by the uuid without its "A37-" prefix, for example "A37-X"
     * gives "X". init must have added the prefix first, since substring removes the first four
     * characters.
     */
    private GtwMicroserviceConfig getConfig() {
        if (config == null)
            config = configReader.getConfig(ConfigType.A37,
                    getMicroserviceDefinition().getUuid().substring(("A37-").length()));

        return config;
    }

    /**
     * Called by A37StartAsyncWrapper once startup finishes.
     */
    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * Exposes the shared logger; readConfiguration also passes it to the sez object.
     */
    public Logger getLogger() {
        return LOGGER;
    }
}
