package Telbetix.smeui.iotspi.interaction.interfaces;

/**
 * An event coming from a sub.
 */
public interface SPIIoTEventInterface extends SPIIoTMessageInterface {
}
