/*
 * Holds the settings that MoxaManager reads. init reads Porta, Baud, DataBit, BitStop, Parity,
 * FlowControl and TipoLettura to open the port and choose the read mode, and getResponse reads
 * Comando and Delay on every exchange. No field has a default: Parity and FlowControl stay null
 * until set, and init fails with a NullPointerException without them.
 */
package com.telbetix.iotspi.moxa.config;

/**
 * Serial line settings, and the command to send with the delay to wait for its answer;
 * TipoLettura P keeps polling.
 */
public class SerialPortConfig {
    private String porta;
    private int baud;
    private int dataBit;
    /**
     * MoxaManager treats only the value 2 as two stop bits; every other value gives one.
     */
    private int bitStop;
    private Parity parity;
    private FlowControl flowControl;
    private String tipoLettura;
    /**
     * Sent followed by the manager's delimiter, encoded as ISO-8859-1.
     */
    private String comando;
    /**
     * The time in ms that getResponse sleeps before reading; a negative value makes Thread.sleep
     * throw IllegalArgumentException.
     */
    private int delay;

    public String getPorta() {
        return porta;
    }

    public void setPorta(String porta) {
        this.porta = porta;
    }

    public int getBaud() {
        return baud;
    }

    public void setBaud(int baud) {
        this.baud = baud;
    }

    public int getDataBit() {
        return dataBit;
    }

    public void setDataBit(int dataBit) {
        this.dataBit = dataBit;
    }

    public int getBitStop() {
        return bitStop;
    }

    public void setBitStop(int bitStop) {
        this.bitStop = bitStop;
    }

    public Parity getParity() {
        return parity;
    }

    public void setParity(Parity parity) {
        this.parity = parity;
    }

    public FlowControl getFlowControl() {
        return flowControl;
    }

    public void setFlowControl(FlowControl flowControl) {
        this.flowControl = flowControl;
    }

    public String getTipoLettura() {
        return tipoLettura;
    }

    public void setTipoLettura(String tipoLettura) {
        this.tipoLettura = tipoLettura;
    }

    public String getComando() {
        return comando;
    }

    public void setComando(String comando) {
        this.comando = comando;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
