package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def;

/**
 * Unsigned 16 bit integer, 0..65535.
 * Mutable holder: the parser passes it by reference as an in/out parameter.
 */
public class UINT16_T {

    private int value;

    public UINT16_T(int value) {
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value & 0xFFFF;
    }
}
