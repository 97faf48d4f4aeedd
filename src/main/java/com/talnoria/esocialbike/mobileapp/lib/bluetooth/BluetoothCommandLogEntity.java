/*
 * Holds one logged Bluetooth command exchange: the command's name and hex value, the raw response,
 * its parsed form, and an error text. It is a plain mutable holder with a getter and a setter for
 * each field.
 */
package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

/**
 * bluetoothCommandLogEntity takes the commandName (a constant with the commandName string)
 * the commandValue (the value hex string) and the responseByte and responseParsed
 */
public class BluetoothCommandLogEntity {
    private String commandName;
    private String commandValue;
    /**
     * Both response fields start as empty strings, while the name, value and error fields start as
     * null until they are set.
     */
    private String responseByte = "";
    private String responseParsed = "";
    private String error;

    public String getCommandName() {
        return commandName;
    }

    public String getCommandValue() {
        return commandValue;
    }

    public String getError() {
        return error;
    }

    public String getResponseByte() {
        return responseByte;
    }

    public String getResponseParsed() {
        return responseParsed;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public void setCommandValue(String commandValue) {
        this.commandValue = commandValue;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setResponseByte(String responseByte) {
        this.responseByte = responseByte;
    }

    public void setResponseParsed(String responseParsed) {
        this.responseParsed = responseParsed;
    }
}
