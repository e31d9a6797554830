/*
 * Wraps a single Hashtable that addData writes, getData reads, and getPropertyTable hands out as
 * the same live object.
 */
package Telbetix.smeui.iotspi.datastructure.iotconnector;

import java.util.Hashtable;

/**
 * Key/value data exchanged with a connector.
 */
public class IoTConnectorData {
    private Hashtable<String, String> propertyTable = new Hashtable<>();

    public void addData(String key, String value) {
        // Hashtable throws NullPointerException for a null key or value, and a repeated key
        // replaces the earlier value.
        propertyTable.put(key, value);
    }

    public String getData(String key) {
        return propertyTable.get(key);
    }

    public Hashtable<String, String> getPropertyTable() {
        return propertyTable;
    }
}
