/*
 * Runs MoxaManagerPlugin against a bash script that serves a serial device through a link file in
 * a temporary directory. The script is given # as its delimiter, and each answer is the command, a
 * space and a count that grows by one. Each test starts a new device and a new plugin, builds the
 * configuration with conf, and calls unplug before killing the process.
 */
package com.telbetix.iotspi.moxaplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorInput;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorResponse;
import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;
import Telbetix.smeui.iotspi.interaction.SPIIoTNotice;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventListener;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plugin against the device stand-in stubs/serial-device.sh, which answers with the
 * command, a space and a running count.
 */
class MoxaManagerPluginTest {
    @TempDir
    Path dir;
    private Path link;
    private Process device;
    /**
     * A new plugin per test, since JUnit creates a new instance of the class for each test method.
     */
    private MoxaManagerPlugin plugin = new MoxaManagerPlugin();

    @BeforeEach
    void startDevice() throws Exception {
        link = dir.resolve("tty");
        // The script path is relative, so the tests must run from the module directory. The
        // script's output is passed through to the test output.
        device = new ProcessBuilder("bash", "../stubs/serial-device.sh", link.toString(), "#").inheritIO().start();
        // Waits up to 100 × 50 ms = 5 s for the script to create the link before the test can open
        // it.
        for (int i = 0; i < 100 && !Files.exists(link); i++) {
            Thread.sleep(50);
        }
        assertTrue(Files.exists(link), "stand-in device started");
    }

    @AfterEach
    void stop() throws Exception {
        // Closes the port before the process goes away.
        plugin.unplug();
        device.destroy();
        device.waitFor(5, TimeUnit.SECONDS);
    }

    private IoTConnectorConf conf(String port, String tipoLettura, String delimitatore) {
        IoTConnectorConf conf = new IoTConnectorConf();
        String[] keys = {"Porta", "Baud", "DataBit", "BitStop", "Parity", "FlowControl", "TipoLettura", "Comando", "Delay",
            "DebugMode", "Delimitatore"};
        // Gives 9600 baud, 8 data bits, 1 stop bit, parity code 0 and flow control code 0, with
        // command PESO, a Delay of 200 ms and DebugMode 1.
        String[] values = {port, "9600", "8", "1", "0", "0", tipoLettura, "PESO", "200", "1", delimitatore};
        for (int i = 0; i < keys.length; i++) {
            conf.addData(keys[i], values[i]);
        }
        return conf;
    }

    /**
     * Sets only STRINGA; no sub id is set.
     */
    private IoTConnectorResponse invoke(String stringa) {
        IoTConnectorInput input = new IoTConnectorInput();
        input.addData("STRINGA", stringa);
        return plugin.invoke(input);
    }

    @Test
    void readAnswersWhatTheDeviceComputed() {
        assertTrue(plugin.init(null, conf(link.toString(), "S", "#")));
        assertTrue(plugin.ping());
        // Two reads in a row give counts 1 and 2, which shows that each invoke sends exactly one
        // command.
        assertEquals("PESO 1", invoke("*READ").getData("STRINGAOUT"));
        assertEquals("PESO 2", invoke("*READ").getData("STRINGAOUT"));
        // Lowercase *read is not recognized and gives a response whose only key is *Error.
        IoTConnectorResponse other = invoke("*read");
        assertNotNull(other.getData("*Error"));
        assertEquals(1, other.getPropertyTable().size());
    }

    @Test
    void silentDeviceGivesNoDataError() {
        // The plugin ends the command with !, but the device was started with #. No answer arrives
        // within the 200 ms delay, so *Error holds NoData and is the only key.
        assertTrue(plugin.init(null, conf(link.toString(), "S", "!")));
        IoTConnectorResponse response = invoke("*READ");
        assertEquals("NoData", response.getData("*Error"));
        assertEquals(1, response.getPropertyTable().size());
    }

    @Test
    void pollingFiresEachAnswerAsAnEvent() throws InterruptedException {
        BlockingQueue<SPIIoTEvent> events = new LinkedBlockingQueue<>();
        plugin.addEventListener(new SPIIoTEventListener() {
            @Override
            public String fieldEventPerformed(SPIIoTEvent event) {
                events.add(event);
                return "";
            }

            @Override
            public String fieldNoticePerformed(SPIIoTNotice notice) {
                return "";
            }
        });
        assertTrue(plugin.init(null, conf(link.toString(), "P", "#")));
        // Each poll waits up to 5 s; the answers must arrive in order, as events carrying
        // STRINGAOUT.
        assertEquals("PESO 1", events.poll(5, TimeUnit.SECONDS).getData("STRINGAOUT"));
        assertEquals("PESO 2", events.poll(5, TimeUnit.SECONDS).getData("STRINGAOUT"));
        assertTrue(plugin.unplug());
        Thread.sleep(300);
        // Events still queued from before unplug are dropped. The next 600 ms, three delays long,
        // must then bring nothing.
        events.clear();
        assertNull(events.poll(600, TimeUnit.MILLISECONDS));
    }

    @Test
    void missingPortFailsInit() {
        // A path where nothing exists must make init return false.
        assertFalse(plugin.init(null, conf(dir.resolve("none").toString(), "S", "#")));
    }
}
