package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def;

/**
 * Signed 32 bit integer.
 * Mutable holder: the parser passes it by reference as an in/out parameter.
 */
public class INT32_T {

    private int value;

    public INT32_T(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
