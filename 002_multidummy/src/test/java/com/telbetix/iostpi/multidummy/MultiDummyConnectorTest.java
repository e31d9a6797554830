/*
 * Checks the multi-dummy connector through its public calls and one listener that records every
 * message it receives. The start helper builds a configuration with two subs, attaches the
 * listener before init, and asserts that init succeeds. The timed tests let the connector run for
 * a few hundred ms and then count what arrived. The direct tests call buildEvent, init and invoke
 * and check the values they return.
 */
package com.telbetix.iostpi.multidummy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubConfInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;
import Telbetix.smeui.iotspi.interaction.SPIIoTMessage;
import Telbetix.smeui.iotspi.interaction.SPIIoTNotice;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class MultiDummyConnectorTest {
    /**
     * Messages arrive while the test thread is sleeping and are read afterwards, so a
     * copy-on-write list lets the test count or stream them without locking.
     */
    private final List<SPIIoTMessage> received = new CopyOnWriteArrayList<>();

    private final SPIIoTEventListener listener = new SPIIoTEventListener() {
        @Override
        public String fieldEventPerformed(SPIIoTEvent event) {
            // Returns an empty string, the same as the notice callback; the value has no part in
            // what the tests check.
            received.add(event);
            return "";
        }

        @Override
        public String fieldNoticePerformed(SPIIoTNotice notice) {
            received.add(notice);
            return "";
        }
    };

    /**
     * Builds a sub whose single conf row names the variable Targa with the given default, and
     * returns the same table for both getConf and getMessage.
     */
    private static SubInterface sub(String id, String messageDefault) {
        Hashtable<String, String> row = new Hashtable<>();
        row.put("Name", "Targa");
        row.put("DftVal", messageDefault);
        ArrayList<Hashtable<String, String>> table = new ArrayList<>(List.of(row));
        SubConfInterface conf = () -> table;
        return new SubInterface() {
            public String getId() { return id; }
            public String getName() { return "sub " + id; }
            public SubConfInterface getConf() { return conf; }
            public SubConfInterface getMessage() { return conf; }
        };
    }

    /**
     * Sub 1 defaults to AB123CD and sub 2 to *BLANKS; the listener is added before init so that no
     * early message is lost.
     */
    private MultiDummyConnector start(String timeout, String type, String notices) {
        IoTConnectorConf conf = new IoTConnectorConf();
        conf.addData("Timeout", timeout);
        conf.addData("Type", type);
        conf.addData("Notices.sendEnabled", notices);
        conf.addSub(sub("1", "AB123CD"));
        conf.addSub(sub("2", "*BLANKS"));
        MultiDummyConnector dummy = new MultiDummyConnector();
        dummy.addEventListener(listener);
        assertTrue(dummy.init(null, conf));
        return dummy;
    }

    /**
     * Counts the messages of one class from one sub; isInstance keeps events and notices apart
     * although both are in one list.
     */
    private long count(Class<?> type, String subId) {
        return received.stream().filter(m -> type.isInstance(m) && m.getSourceSubId().equals(subId)).count();
    }

    @Test
    void firesCounterEventsAndNoticesForEachSubUntilUnplugged() throws InterruptedException {
        MultiDummyConnector dummy = start("100", "COUNTER", "True");
        // With a 100 ms Timeout, 450 ms gives room for about four ticks, so the test asks only for
        // at least 3 of each kind per sub.
        Thread.sleep(450);
        for (String subId : List.of("1", "2")) {
            assertTrue(count(SPIIoTEvent.class, subId) >= 3, "events of sub " + subId);
            assertTrue(count(SPIIoTNotice.class, subId) >= 3, "notices of sub " + subId);
        }
        // Long.valueOf throws NumberFormatException unless the first message carries a
        // whole-number Counter.
        assertNotNull(Long.valueOf(received.get(0).getData("Counter")));
        assertTrue(dummy.unplug());
        // The first 250 ms lets any tick already under way finish; the count must then stay the
        // same for another 300 ms.
        Thread.sleep(250);
        int afterUnplug = received.size();
        Thread.sleep(300);
        assertEquals(afterUnplug, received.size());
    }

    @Test
    void sendsNoNoticesUnlessEnabledExactlyAndBuildsBalanceEvents() throws InterruptedException {
        // Notices.sendEnabled is set to lowercase true, while the first test uses True, and this
        // test expects no notices from either sub.
        MultiDummyConnector dummy = start("100", "BALANCE", "true");
        Thread.sleep(250);
        dummy.unplug();
        assertEquals(0, count(SPIIoTNotice.class, "1") + count(SPIIoTNotice.class, "2"));
        SPIIoTMessage event = received.get(0);
        // An Item is I1 followed by five digits, for example I104217, and a Weight lies in the
        // range [0.1, 10.1).
        assertTrue(event.getData("Item").matches("I1\\d{5}"));
        double weight = Double.parseDouble(event.getData("Weight"));
        assertTrue(weight >= 0.1 && weight < 10.1);
    }

    @Test
    void buildsCameraAndDefaultEvents() {
        MultiDummyConnector dummy = new MultiDummyConnector();
        // A CAMERA plate has two letters, the digit 1, two digits and two letters, for example
        // KT147ZQ, whatever the sub default is.
        assertTrue(dummy.buildEvent(sub("1", "x"), "CAMERA").getData("Targa").matches("[A-Z]{2}1\\d\\d[A-Z]{2}"));
        assertEquals("AB123CD", dummy.buildEvent(sub("1", "AB123CD"), "OTHER").getData("Targa"));
        // With any other type the Targa value is the sub default; the lowercase default *blanks is
        // expected to give an empty string.
        assertEquals("", dummy.buildEvent(sub("2", "*blanks"), "OTHER").getData("Targa"));
    }

    @Test
    void rejectsNonNumericTimeoutAndPingsNotAlive() {
        IoTConnectorConf conf = new IoTConnectorConf();
        conf.addData("Timeout", "soon");
        conf.addSub(sub("1", "x"));
        MultiDummyConnector dummy = new MultiDummyConnector();
        // A Timeout that is not a number must make init return false, and ping must then return
        // false as well.
        assertFalse(dummy.init(null, conf));
        assertFalse(dummy.ping());
    }

    @Test
    void invokeEchoesItsInput() {
        // A Timeout of 0 still lets init succeed.
        MultiDummyConnector dummy = start("0", "COUNTER", "False");
        IoTConnectorInput input = new IoTConnectorInput();
        input.setSubId("1");
        input.addData("STRINGA", "ciao");
        input.addData("N", "7");
        // Hashtable equality compares entries, so this test fails if invoke adds, drops or changes
        // any key; the sub id is not part of the comparison.
        assertEquals(input.getPropertyTable(), dummy.invoke(input).getPropertyTable());
    }
}
