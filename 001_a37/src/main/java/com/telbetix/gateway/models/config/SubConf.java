package com.telbetix.gateway.models.config;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Conf table of a sub: one row per variable, with its Name and DftVal.
 */
public class SubConf {
    private ArrayList<Hashtable<String, String>> confTable;

    public ArrayList<Hashtable<String, String>> getConfTable() {
        return confTable;
    }
}
