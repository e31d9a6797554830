package Telbetix.smeui.iotspi.interaction;

/**
 * A notice about a sub, with its type and code.
 */
public class SPIIoTNotice extends SPIIoTMessage {
    private String noticeType;
    private String noticeCode;

    /**
     * Starts with no values. setData fills them as for events.
     */
    public SPIIoTNotice(String sourceSubId, String noticeType, String noticeCode) {
        super(sourceSubId);
        this.noticeType = noticeType;
        this.noticeCode = noticeCode;
    }
}
