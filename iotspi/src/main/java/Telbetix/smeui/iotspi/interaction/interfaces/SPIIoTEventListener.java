package Telbetix.smeui.iotspi.interaction.interfaces;

import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;
import Telbetix.smeui.iotspi.interaction.SPIIoTNotice;

/**
 * Receives the events and notices that a connector fires.
 */
public interface SPIIoTEventListener {
    /**
     * Called on the connector's thread. The adapter ignores the returned string.
     */
    String fieldEventPerformed(SPIIoTEvent event);

    String fieldNoticePerformed(SPIIoTNotice notice);
}
