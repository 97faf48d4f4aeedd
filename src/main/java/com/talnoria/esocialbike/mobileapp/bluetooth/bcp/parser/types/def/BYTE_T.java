package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def;

/**
 * Unsigned 8 bit value (C {@code unsigned char}), 0..255.
 * Mutable holder: the parser passes it by reference as an in/out parameter.
 */
public class BYTE_T {

    private short value;

    public BYTE_T(short value) {
        setValue(value);
    }

    public short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = (short) (value & 0xFF);
    }
}
