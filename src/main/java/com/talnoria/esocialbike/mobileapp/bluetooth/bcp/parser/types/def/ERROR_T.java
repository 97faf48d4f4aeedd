package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def;

/**
 * 32 bit error code.
 * Mutable holder: the parser passes it by reference as an in/out parameter.
 */
public class ERROR_T {

    private long value;

    public ERROR_T(long value) {
        setValue(value);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value & 0xFFFFFFFFL;
    }
}
