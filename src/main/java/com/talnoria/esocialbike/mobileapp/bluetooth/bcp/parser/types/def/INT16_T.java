package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def;

/**
 * Signed 16 bit integer.
 * Mutable holder: the parser passes it by reference as an in/out parameter.
 */
public class INT16_T {

    private short value;

    public INT16_T(short value) {
        this.value = value;
    }

    public short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = value;
    }
}
