/*
 * Base of events and notices: a source sub id fixed at construction and a Hashtable of named
 * string values.
 */
package Telbetix.smeui.iotspi.interaction;

import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTMessageInterface;

import java.util.Hashtable;

/**
 * A message from a sub: its id and its named values.
 */
public abstract class SPIIoTMessage implements SPIIoTMessageInterface {
    private String sourceSubId;
    private Hashtable<String, String> data = new Hashtable<>();

    protected SPIIoTMessage(String sourceSubId) {
        this.sourceSubId = sourceSubId;
    }

    @Override
    public String getSourceSubId() {
        return sourceSubId;
    }

    public void setData(String name, String value) {
        // Replaces any earlier value for the name; a null name or value throws
        // NullPointerException.
        data.put(name, value);
    }

    public String getData(String name) {
        // Returns null for a name that was never set.
        return data.get(name);
    }

    @Override
    public String toString() {
        // Prints, for example, SPIIoTEvent 1 {Counter=5}.
        return getClass().getSimpleName() + " " + sourceSubId + " " + data;
    }
}
