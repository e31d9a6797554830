package Telbetix.smeui.iotspi.interaction.interfaces;

/**
 * A message coming from a sub.
 */
public interface SPIIoTMessageInterface {
    /**
     * The sub id given when the message was built.
     */
    String getSourceSubId();
}
