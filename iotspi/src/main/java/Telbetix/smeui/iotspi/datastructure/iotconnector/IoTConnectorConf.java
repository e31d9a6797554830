package Telbetix.smeui.iotspi.datastructure.iotconnector;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;

import java.util.ArrayList;

/**
 * Connector configuration: the section settings and the subs the connector serves.
 */
public class IoTConnectorConf extends IoTConnectorData {
    private ArrayList<SubInterface> subList = new ArrayList<>();

    public void addSub(SubInterface sub) {
        subList.add(sub);
    }

    /**
     * Returns the live list, which the adapter's getSubList also hands out.
     */
    public ArrayList<SubInterface> getSubList() {
        return subList;
    }
}
