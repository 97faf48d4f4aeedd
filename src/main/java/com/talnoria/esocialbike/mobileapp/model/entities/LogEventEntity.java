/*
 * Holds one log event as primitive and String fields with getters and setters and no other logic.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * LogEventEntity class is the representation of a class
 * useful to map the entity LogEventEntity.
 */
public class LogEventEntity
{
    /**
     * Primitive fields default to 0, 0L or 0.0f, so an unset value cannot be told apart from a
     * real zero, unlike the boxed fields in LiveDataEntity, which start as null.
     */
    private int idE;

    private String type;

    private int sequenceNumber;

    /**
     * A long, stored and returned as given, with no conversion or range check.
     */
    private long timestamp;

    private float rSoc;

    private float aSoc;

    private float temp1;

    private float temp2;

    private String serial;

    private float voltage;

    private int cellWorstCase;

    /**
     * type, serial and barcode are the only String fields and start as null.
     */
    private String barcode;

    public String getBarcode() {
        return barcode;
    }

    public int getCellWorstCase() {
        return cellWorstCase;
    }

    public int getIdE() {
        return idE;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public String getSerial() {
        return serial;
    }

    public float getTemp1() {
        return temp1;
    }

    public float getTemp2() {
        return temp2;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public float getVoltage() {
        return voltage;
    }

    /**
     * The lowercase letter after get and set comes straight from the field names aSoc and rSoc;
     * renaming these accessors changes the property name any tool would derive from them.
     */
    public float getaSoc() {
        return aSoc;
    }

    public float getrSoc() {
        return rSoc;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCellWorstCase(int cellWorstCase) {
        this.cellWorstCase = cellWorstCase;
    }

    public void setIdE(int idE) {
        this.idE = idE;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setTemp1(float temp1) {
        this.temp1 = temp1;
    }

    public void setTemp2(float temp2) {
        this.temp2 = temp2;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public void setaSoc(float aSoc) {
        this.aSoc = aSoc;
    }

    public void setrSoc(float rSoc) {
        this.rSoc = rSoc;
    }
}
