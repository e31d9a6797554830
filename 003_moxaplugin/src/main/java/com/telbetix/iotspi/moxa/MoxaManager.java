/*
 * Runs a command-and-answer exchange over a serial port. init configures and opens the port from a
 * SerialPortConfig, and with TipoLettura P it starts a thread that calls getResponse in a loop and
 * passes each real answer to the listeners. getResponse and unplug are synchronized on the
 * manager, so unplug waits for an exchange that is under way. Log lines go only to the registered
 * log listeners.
 */
package com.telbetix.iotspi.moxa;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;
import com.telbetix.iotspi.moxa.config.SerialPortConfig;
import com.telbetix.iotspi.moxa.listener.LogReceiverInterface;
import com.telbetix.iotspi.moxa.listener.MoxaManagerEvent;
import com.telbetix.iotspi.moxa.listener.MoxaManagerListener;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Talks to a device on a serial line (a Moxa port): sends the command followed by the delimiter
 * and reads the answer up to the delimiter.
 */
public class MoxaManager {
    /**
     * Returned when no byte arrived within the delay; the polling loop never passes this value to
     * listeners.
     */
    public static final String NO_DATA = "NoData";

    /**
     * Copy-on-write lists let a listener be added while the polling thread is iterating over them.
     */
    private final List<MoxaManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final List<LogReceiverInterface> logListeners = new CopyOnWriteArrayList<>();
    private boolean debugMode = false;
    /**
     * Appended to every command and used to cut the answer; for example, with # as delimiter the
     * bytes PESO 1# become PESO 1.
     */
    private String delimitatore = "\r";
    private SerialPortConfig config;
    private SerialPort port;
    /**
     * Volatile, so that the polling thread sees unplug setting this to false and leaves its loop
     * after the current exchange.
     */
    private volatile boolean polling = false;

    public void addMoxaManagerListener(MoxaManagerListener listener) {
        listeners.add(listener);
    }

    public void addLogListener(LogReceiverInterface listener) {
        logListeners.add(listener);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setDelimitatore(String delimitatore) {
        this.delimitatore = delimitatore;
    }

    /**
     * Opens the port; with TipoLettura P starts polling it.
     *
     * @return false when the port cannot be opened
     */
    public boolean init(SerialPortConfig aConfig) {
        config = aConfig;
        try {
            // getCommPort throws SerialPortInvalidPortException for a name it cannot resolve; the
            // port field then keeps its previous value.
            port = SerialPort.getCommPort(config.getPorta());
        } catch (SerialPortInvalidPortException e) {
            log("Porta non valida " + config.getPorta() + ": " + e.getMessage());
            return false;
        }
        // Only a BitStop of 2 selects two stop bits; every other value means one. Parity and
        // FlowControl must be set, because their mapped values are read here.
        port.setComPortParameters(config.getBaud(), config.getDataBit(),
                config.getBitStop() == 2 ? SerialPort.TWO_STOP_BITS : SerialPort.ONE_STOP_BIT,
                config.getParity().getSerialPortValue());
        port.setFlowControl(config.getFlowControl().getSerialPortValue());
        if (!port.openPort()) {
            log("Impossibile aprire la porta " + config.getPorta());
            return false;
        }
        log("Porta " + config.getPorta() + " aperta");
        // The match is exact and case-sensitive: only an uppercase P starts polling, and any other
        // value leaves the caller to call getResponse.
        if ("P".equals(config.getTipoLettura())) {
            polling = true;
            new Thread(this::poll, "moxa-polling " + config.getPorta()).start();
        }
        return true;
    }

    private void poll() {
        // There is no pause between rounds other than the Delay inside getResponse, so one command
        // is sent about every Delay ms.
        while (polling) {
            String response = getResponse();
            if (!NO_DATA.equals(response)) {
                MoxaManagerEvent event = new MoxaManagerEvent(response);
                for (MoxaManagerListener listener : listeners) {
                    listener.fireMoxaEvent(event);
                }
            }
        }
    }

    /**
     * Sends the command and returns the answer that arrived within Delay ms, cut at the
     * delimiter, or NoData.
     */
    public synchronized String getResponse() {
        // ISO-8859-1 maps each char to exactly one byte, so the command length in bytes equals its
        // length in characters.
        byte[] command = (config.getComando() + delimitatore).getBytes(StandardCharsets.ISO_8859_1);
        port.writeBytes(command, command.length);
        try {
            Thread.sleep(config.getDelay());
        } catch (InterruptedException e) {
            // After an interrupt the flag is set again and whatever bytes have arrived are still
            // read, so the caller gets a possibly shorter answer instead of an exception.
            Thread.currentThread().interrupt();
        }
        String response = NO_DATA;
        int available = port.bytesAvailable();
        if (available > 0) {
            byte[] buffer = new byte[available];
            // readBytes can return a negative count on error, and clamping it to 0 gives an empty
            // string, not NoData. When no delimiter is found, everything that was read is
            // returned.
            response = new String(buffer, 0, Math.max(port.readBytes(buffer, available), 0), StandardCharsets.ISO_8859_1);
            int end = response.indexOf(delimitatore);
            if (end >= 0)
                response = response.substring(0, end);
        }
        if (debugMode)
            log("Comando " + config.getComando() + ", risposta " + response);
        return response;
    }

    public synchronized boolean unplug() {
        polling = false;
        // Returns true when no port was ever obtained; otherwise it returns the result of closing
        // the port.
        return port == null || port.closePort();
    }

    private void log(String text) {
        for (LogReceiverInterface receiver : logListeners) {
            receiver.logForward(text);
        }
    }
}
