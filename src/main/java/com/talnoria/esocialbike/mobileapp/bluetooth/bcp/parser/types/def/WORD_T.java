package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def;

/**
 * Unsigned 16 bit word made of a high byte (bits 15..8) and a low byte (bits 7..0).
 * Mutable holder: the parser passes it by reference as an in/out parameter.
 */
public class WORD_T {

    private int value;

    public WORD_T(int value) {
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value & 0xFFFF;
    }

    public BYTE_T getByteH() {
        return new BYTE_T((short) ((value >> 8) & 0xFF));
    }

    public BYTE_T getByteL() {
        return new BYTE_T((short) (value & 0xFF));
    }

    /**
     * Replaces bits 15..8, keeps the low byte.
     */
    public void setByteH(BYTE_T byteH) {
        setValue(((byteH.getValue() & 0xFF) << 8) | (value & 0xFF));
    }

    /**
     * Replaces bits 7..0, keeps the high byte.
     */
    public void setByteL(BYTE_T byteL) {
        setValue((value & 0xFF00) | (byteL.getValue() & 0xFF));
    }
}
