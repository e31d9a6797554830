/*
 * Contract that every plugin meets. init sets the plugin up from a section and a configuration,
 * invoke answers one request, listeners receive events the plugin fires on its own, ping reports
 * whether it is alive, and unplug releases it.
 */
package Telbetix.smeui.iotspi.interaction.interfaces;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;

import java.util.ArrayList;

/**
 * An IoT connector plugin.
 */
public interface SPIIoTConnectorInterface {
    /**
     * Returns false when setup fails, for example on a non-numeric Timeout or a port that cannot
     * be opened; the tests pass a null section.
     */
    boolean init(SezInterface aSez, IoTConnectorConf aConfiguration);

    void addEventListener(SPIIoTEventListener listener);

    ArrayList<SubInterface> getSubList();

    IoTConnectorResponse invoke(IoTConnectorInput input);

    /**
     * The plugins shown return false when releasing the port fails.
     */
    boolean unplug();

    boolean ping();
}
