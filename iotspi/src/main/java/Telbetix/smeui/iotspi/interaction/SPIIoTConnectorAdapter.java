/*
 * Common base for connector plugins. init stores the section and configuration and only then calls
 * the subclass's postInit, so getSubList and log already work inside postInit. Listeners are kept
 * in a copy-on-write list and called in the order they were added; the strings they return are
 * ignored. An exception thrown by one listener stops the messages from reaching the listeners
 * after it.
 */
package Telbetix.smeui.iotspi.interaction;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTConnectorInterface;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the connector plugins: keeps section and configuration, and hands messages to the
 * listeners.
 */
public abstract class SPIIoTConnectorAdapter implements SPIIoTConnectorInterface {
    private SezInterface sez;
    private IoTConnectorConf configuration;
    private List<SPIIoTEventListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public boolean init(SezInterface aSez, IoTConnectorConf aConfiguration) {
        sez = aSez;
        configuration = aConfiguration;
        // init returns whatever postInit returns; the fields are set even when it returns false.
        return postInit(aSez, aConfiguration);
    }

    public abstract boolean postInit(SezInterface aSez, IoTConnectorConf aConfiguration);

    @Override
    public ArrayList<SubInterface> getSubList() {
        // Throws NullPointerException if called before init, because configuration is still null.
        return configuration.getSubList();
    }

    @Override
    public void addEventListener(SPIIoTEventListener listener) {
        listeners.add(listener);
    }

    public void fireEventToTelbetix(SPIIoTEvent event) {
        for (SPIIoTEventListener listener : listeners) {
            listener.fieldEventPerformed(event);
        }
    }

    public void fireNoticeToTelbetix(SPIIoTNotice notice) {
        for (SPIIoTEventListener listener : listeners) {
            listener.fieldNoticePerformed(notice);
        }
    }

    public void log(int level, String text) {
        if (sez == null) {
            // With no section, for example when init is given null as in the tests, log lines go
            // to standard output regardless of level.
            System.out.println(text);
        } else if (sez.isLog()) {
            // The level only becomes a prefix such as [2]; every line is written at INFO, and only
            // when the section has logging switched on.
            sez.getLogger().info("[" + level + "] " + text);
        }
    }
}
