package Telbetix.smeui.iotspi.datastructure.interfaces;

/**
 * A sub of a section, with its variables and the defaults of its message.
 */
public interface SubInterface {
    /**
     * The id messages carry as their source sub id.
     */
    String getId();

    String getName();

    SubConfInterface getConf();

    SubConfInterface getMessage();
}
