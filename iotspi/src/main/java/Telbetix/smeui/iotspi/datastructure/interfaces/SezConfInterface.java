package Telbetix.smeui.iotspi.datastructure.interfaces;

import java.util.Set;

/**
 * The key/value settings of a section.
 */
public interface SezConfInterface {
    /**
     * The keys that getValue can answer.
     */
    Set<String> getKeys();

    String getValue(String key);
}
