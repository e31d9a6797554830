/*
 * Maps each flow control code to the jSerialComm flag bits that MoxaManager.init passes to
 * setFlowControl.
 */
package com.telbetix.iotspi.moxa.config;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Flow control of the serial line, by its code: 0 none, 1 RTS/CTS, 2 XON/XOFF.
 */
public enum FlowControl {
    NONE(SerialPort.FLOW_CONTROL_DISABLED),
    /**
     * Each mode sets both directions by OR-ing its two library flags together.
     */
    RTS_CTS(SerialPort.FLOW_CONTROL_RTS_ENABLED | SerialPort.FLOW_CONTROL_CTS_ENABLED),
    XON_XOFF(SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED | SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED);

    private final int serialPortValue;

    FlowControl(int serialPortValue) {
        this.serialPortValue = serialPortValue;
    }

    public int getSerialPortValue() {
        return serialPortValue;
    }

    public static FlowControl getFlowControl(int code) {
        // The code is the constant's position, so reordering the constants changes the mapping; a
        // code outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return values()[code];
    }
}
