package Telbetix.smeui.iotspi.datastructure.iotconnector;

import java.util.Set;

/**
 * Input of a connector invoke, addressed to one sub.
 */
public class IoTConnectorInput extends IoTConnectorData {
    private String subId;

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    /**
     * A live view: removing a key here removes its value.
     */
    public Set<String> getKeys() {
        return getPropertyTable().keySet();
    }
}
