/*
 * Maps numeric application type codes to enum constants and back through getValue.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser;

public enum APP_TYPE_ID {
    APP_TYPE_ESB(0),
    APP_TYPE_FOTA(1),
    APP_TYPE_INVALID(255);

    private final int value;

    private APP_TYPE_ID(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Any code other than 0 or 1, for example 7 or -1, gives APP_TYPE_INVALID instead of an
     * exception. This overloads the built-in valueOf(String).
     */
    public static APP_TYPE_ID valueOf(int value) {
        switch (value) {
            case 0:
                return APP_TYPE_ESB;
            case 1:
                return APP_TYPE_FOTA;
            default:
                return APP_TYPE_INVALID;
        }
    }
}
