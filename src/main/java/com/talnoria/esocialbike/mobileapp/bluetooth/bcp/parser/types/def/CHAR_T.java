package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def;

/**
 * One text byte of a NUL terminated string.
 * Mutable holder: the parser passes it by reference as an in/out parameter.
 */
public class CHAR_T {

    private byte value;

    public CHAR_T(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    public void setValue(byte value) {
        this.value = value;
    }

    /**
     * @return the character as a one character String (callers append it to build the text).
     */
    @Override
    public String toString() {
        return String.valueOf((char) (value & 0xFF));
    }
}
