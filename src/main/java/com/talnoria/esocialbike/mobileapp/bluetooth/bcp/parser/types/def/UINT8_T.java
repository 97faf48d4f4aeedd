package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def;

/**
 * Unsigned 8 bit integer, 0..255.
 * Mutable holder: the parser passes it by reference as an in/out parameter.
 */
public class UINT8_T {

    private short value;

    public UINT8_T(short value) {
        setValue(value);
    }

    public short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = (short) (value & 0xFF);
    }
}
