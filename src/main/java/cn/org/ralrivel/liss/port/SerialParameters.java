/*
 * Holds the settings for opening one serial port as a mutable bean: each field starts at a common
 * 9600-baud, 8 data bits, one stop bit, no-parity link and is read through its getter, and every
 * field except the two flow-control ones can be changed through a setter.
 */
package cn.org.ralrivel.liss.port;

import gnu.io.SerialPort;

/** Settings for one serial port; defaults 9600 8N1, no flow control. */
public class SerialParameters {
    private String portName = "";
    private int baudRate = 9600;
    /**
     * Data bits, stop bits, parity and both flow controls hold gnu.io SerialPort constants rather
     * than numbers chosen here.
     */
    private int databits = SerialPort.DATABITS_8;
    private int stopbits = SerialPort.STOPBITS_1;
    private int parity = SerialPort.PARITY_NONE;
    private int flowControlIn = SerialPort.FLOWCONTROL_NONE;
    private int flowControlOut = SerialPort.FLOWCONTROL_NONE;

    public String getPortName() { return portName; }
    public void setPortName(String portName) { this.portName = portName; }
    public int getBaudRate() { return baudRate; }
    public void setBaudRate(int baudRate) { this.baudRate = baudRate; }
    public int getDatabits() { return databits; }
    public void setDatabits(int databits) { this.databits = databits; }
    public int getStopbits() { return stopbits; }
    public void setStopbits(int stopbits) { this.stopbits = stopbits; }
    public int getParity() { return parity; }
    public void setParity(int parity) { this.parity = parity; }
    public int getFlowControlIn() { return flowControlIn; }
    public int getFlowControlOut() { return flowControlOut; }
}
