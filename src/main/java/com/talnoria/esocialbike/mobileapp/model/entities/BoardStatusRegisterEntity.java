/*
 * Holds ten integer register values, named by their short codes, plus a Unix timestamp and an
 * implemented flag. The constructor sets every register to -1 and the flag to false. The accessors
 * then read and write each field without checks.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 *  Class to hold the board status information
 */
public class BoardStatusRegisterEntity {

    /**
     * The register names appear as-is in the field, getter and setter names, so renaming one means
     * changing all three.
     */
    private int SAC;
    private int SBB;
    private int SBC;
    private int SBL;
    private int SGP;
    private int SGS;
    private int SME;
    private int SMF;
    private int SPP;
    private int SPS;

    /**
     * Not set by the constructor, so it reads 0 until setUnixTimestamp runs.
     */
    private long unixTimestamp;
    private boolean implemented;

    /**
     * All ten registers are set here, in a different order from their declarations. A register
     * still reading -1 was either never set or was explicitly set to -1.
     */
    public BoardStatusRegisterEntity() {
        SBB = -1;
        SBC = -1;
        SME = -1;
        SMF = -1;
        SBL = -1;
        SPP = -1;
        SPS = -1;
        SAC = -1;
        SGP = -1;
        SGS = -1;

        implemented = false;
    }

    public int getSAC() {
        return SAC;
    }

    public int getSBB() {
        return SBB;
    }

    public int getSBC() {
        return SBC;
    }

    public int getSBL() {
        return SBL;
    }

    public int getSGP() {
        return SGP;
    }

    public int getSGS() {
        return SGS;
    }

    public int getSME() {
        return SME;
    }

    public int getSMF() {
        return SMF;
    }

    public int getSPP() {
        return SPP;
    }

    public int getSPS() {
        return SPS;
    }

    public long getUnixTimestamp() {
        return unixTimestamp;
    }

    public boolean isImplemented() {
        return implemented;
    }

    public void setImplemented(boolean implemented) {
        this.implemented = implemented;
    }

    public void setSAC(int SAC) {
        this.SAC = SAC;
    }

    public void setSBB(int SBB) {
        this.SBB = SBB;
    }

    public void setSBC(int SBC) {
        this.SBC = SBC;
    }

    public void setSBL(int SBL) {
        this.SBL = SBL;
    }

    public void setSGP(int SGP) {
        this.SGP = SGP;
    }

    public void setSGS(int SGS) {
        this.SGS = SGS;
    }

    public void setSME(int SME) {
        this.SME = SME;
    }

    public void setSMF(int SMF) {
        this.SMF = SMF;
    }

    public void setSPP(int SPP) {
        this.SPP = SPP;
    }

    public void setSPS(int SPS) {
        this.SPS = SPS;
    }

    public void setUnixTimestamp(long unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }
}
