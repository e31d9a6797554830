/*
 * Carries the reply of an invoke; getKeys enumerates the live property table, in Hashtable order.
 */
package Telbetix.smeui.iotspi.datastructure.iotconnector;

import java.util.Enumeration;

/**
 * Output of a connector invoke.
 */
public class IoTConnectorResponse extends IoTConnectorData {
    public Enumeration<String> getKeys() {
        return getPropertyTable().keys();
    }
}
