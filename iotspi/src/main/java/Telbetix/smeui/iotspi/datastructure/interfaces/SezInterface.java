package Telbetix.smeui.iotspi.datastructure.interfaces;

import java.util.Map;

import org.slf4j.Logger;

/**
 * A section: its configuration, its subs and the logger its plugin writes to.
 */
public interface SezInterface {
    SezConfInterface getConf();

    Map<String, SubInterface> getSubTable();

    /**
     * Written to only when isLog is true.
     */
    Logger getLogger();

    boolean isLog();
}
