package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def;

/**
 * Unsigned 32 bit integer, 0..2^32-1. Also used by the parser as the read/write cursor
 * (offset) that the I/O functions advance.
 * Mutable holder: the parser passes it by reference as an in/out parameter.
 */
public class UINT32_T {

    private long value;

    public UINT32_T(long value) {
        setValue(value);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value & 0xFFFFFFFFL;
    }
}
