package Telbetix.smeui.iotspi.interaction;

import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;

/**
 * An event read in the field.
 */
public class SPIIoTEvent extends SPIIoTMessage implements SPIIoTEventInterface {
    /**
     * Starts with no values. The sub id cannot change afterwards.
     */
    public SPIIoTEvent(String sourceSubId) {
        super(sourceSubId);
    }
}
