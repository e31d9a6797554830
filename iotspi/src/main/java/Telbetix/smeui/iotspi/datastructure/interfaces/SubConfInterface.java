package Telbetix.smeui.iotspi.datastructure.interfaces;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A conf table of a sub: one row per variable, with its Name and DftVal.
 */
public interface SubConfInterface {
    /**
     * Rows are keyed by column name, such as Name and DftVal.
     */
    ArrayList<Hashtable<String, String>> getConfTable();
}
