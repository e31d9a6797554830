package com.telbetix.iotspi.moxa.config;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Parity of the serial line, by its code: 0 none, 1 odd, 2 even, 3 mark, 4 space.
 */
public enum Parity {
    NONE(SerialPort.NO_PARITY), ODD(SerialPort.ODD_PARITY), EVEN(SerialPort.EVEN_PARITY),
    MARK(SerialPort.MARK_PARITY), SPACE(SerialPort.SPACE_PARITY);

    private final int serialPortValue;

    Parity(int serialPortValue) {
        this.serialPortValue = serialPortValue;
    }

    public int getSerialPortValue() {
        return serialPortValue;
    }

    /**
     * The code is the ordinal: 0 to 4 only. Reordering the constants changes the meaning of stored
     * codes.
     */
    public static Parity getParity(int code) {
        return values()[code];
    }
}
