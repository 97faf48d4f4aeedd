package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def;

/**
 * Unsigned 32 bit double word made of a high word (bits 31..16) and a low word (bits 15..0).
 * Mutable holder: the parser passes it by reference as an in/out parameter.
 */
public class DWORD_T {

    private long value;

    public DWORD_T(long value) {
        setValue(value);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value & 0xFFFFFFFFL;
    }

    public WORD_T getWordH() {
        return new WORD_T((int) ((value >> 16) & 0xFFFF));
    }

    public WORD_T getWordL() {
        return new WORD_T((int) (value & 0xFFFF));
    }

    /**
     * Replaces bits 31..16, keeps the low word.
     */
    public void setWordH(WORD_T wordH) {
        setValue(((long) (wordH.getValue() & 0xFFFF) << 16) | (value & 0xFFFFL));
    }

    /**
     * Replaces bits 15..0, keeps the high word.
     */
    public void setWordL(WORD_T wordL) {
        setValue((value & 0xFFFF0000L) | (wordL.getValue() & 0xFFFF));
    }
}
