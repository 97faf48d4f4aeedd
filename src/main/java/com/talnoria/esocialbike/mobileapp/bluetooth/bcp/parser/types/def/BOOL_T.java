package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def;

/**
 * Boolean stored as a byte (0 = false, any other value = true).
 * Mutable holder: the parser passes it by reference as an in/out parameter.
 */
public class BOOL_T {

    private short value;

    public BOOL_T(short value) {
        this.value = value;
    }

    public short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = value;
    }

    public boolean toBoolean() {
        return value != 0;
    }
}
