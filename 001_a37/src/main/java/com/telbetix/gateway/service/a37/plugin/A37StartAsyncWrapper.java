/*
 * Stateless EJB whose asynchronous method starts a wrapper's plugin off the caller's thread. It
 * builds an IoTConnectorConf from the wrapper's configuration properties and subs, initializes the
 * plugin, registers the wrapper as its event listener and then marks the wrapper alive. It returns
 * the outcome as a Future.
 */
package com.telbetix.gateway.service.a37.plugin;

import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;

import java.util.Iterator;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;

@Stateless
public class A37StartAsyncWrapper {
    @Asynchronous
    public Future<Boolean> startWrapper(A37PluginWrapper wrapper) {
        boolean result = false;
        wrapper.logInfo("Starting A37 wrapper for section " + wrapper.getMicroserviceDefinition().getUuid());
        // Se il plugin esiste
        if (wrapper.plugin != null) {
            IoTConnectorConf connectorConf = new IoTConnectorConf();

            // The first getConfiguration call builds the configuration from the loaded config;
            // later calls reuse it.
            for (String key : wrapper.getConfiguration().getConf().getKeys()) {
                connectorConf.addData(key, wrapper.getConfiguration().getConf().getValue(key));
            }

            // Add subs
            Iterator<String> subTableIterator = wrapper.getConfiguration().getSubTable().keySet().iterator();
            // Iterate over subs
            while (subTableIterator.hasNext()) {
                // Adds every configured sub to the connector conf.
                connectorConf.addSub(wrapper.getConfiguration().getSubTable().get(subTableIterator.next()));
            }

            // inizializziamo il plugin
            wrapper.plugin.init(wrapper.getConfiguration(), connectorConf);

            // Aggiungiamo il listener al plugin
            wrapper.plugin.addEventListener(wrapper);
            // alive is set only after init and listener registration, so isInitialized stays false
            // until the plugin can deliver events.
            wrapper.setAlive(true);
            result = true;
        } else {
            // No plugin was selected at init, so the wrapper stays not alive and shutdown
            // skips destroy.
            wrapper.logError("A37 plugin instance not found");
            wrapper.setAlive(false);
            result = false;
        }

        // AsyncResult wraps the boolean for the container's Future; the wrapper's init does not
        // read it.
        return new AsyncResult<Boolean>(result);
    }
}
