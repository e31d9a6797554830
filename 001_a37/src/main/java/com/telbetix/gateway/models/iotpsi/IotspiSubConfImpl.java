package com.telbetix.gateway.models.iotpsi;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubConfInterface;

import java.util.ArrayList;
import java.util.Hashtable;

public class IotspiSubConfImpl implements SubConfInterface {
    private ArrayList<Hashtable<String, String>> confTable;

    public void setConfTable(ArrayList<Hashtable<String, String>> confTable) {
        this.confTable = confTable;
    }

    @Override
    public ArrayList<Hashtable<String, String>> getConfTable() {
        return confTable;
    }
}
