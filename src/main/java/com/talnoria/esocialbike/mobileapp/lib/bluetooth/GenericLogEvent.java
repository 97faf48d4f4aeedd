/*
 * Holds the event-type table and the protected fields shared by LogEvent and NewLogEvent, whose
 * constructors fill these fields from raw record bytes and expose them through getters and
 * setters. A record's type byte is turned into one of the string constants below through
 * mapEventType. The other fields hold state of charge, two temperatures, voltage, worst-case cell
 * and a timestamp.
 */
package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.util.SparseArray;

import java.io.Serializable;

public abstract class GenericLogEvent implements Serializable {

    public static final String BEGIN_IDLE_FROM_CHARGE = "BEGIN_IDLE_FROM_CHARGE";
    public static final String BEGIN_IDLE_FROM_DISCHARGE = "BEGIN_IDLE_FROM_DISCHARGE";
    public static final String MINIMUM_TEMPERATURE_CHARGE = "CHARGE_MIN_TEMP";
    public static final String MINIMUM_TEMPERATURE_DISCHARGE = "DISCHARGE_MIN_TEMP";
    public static final String MINIMUM_TEMPERATURE_IDLE = "IDLE_MIN_TEMP";
    public static final String MAXIMUM_TEMPERATURE_CHARGE = "CHARGE_MAX_TEMP";
    public static final String MAXIMUM_TEMPERATURE_DISCHARGE = "DISCHARGE_MAX_TEMP";
    public static final String MAXIMUM_TEMPERATURE_IDLE = "IDLE_MAX_TEMP";
    public static final String BEGIN_DISCHARGE = "DISCHARGE_BEGIN";
    public static final String BEGIN_CHARGE = "CHARGE_BEGIN";
    protected static final String DATE_PARSERIZATION_ERROR = "Error in log date parserization";
    /**
     * Maps type codes 0x00 to 0x09 to the constants above. SparseArray.get returns null for any
     * other key, so a record with an unmapped type byte gets a null mType.
     */
    protected static final SparseArray<String> mapEventType = new SparseArray<String>(10);

    static {
        mapEventType.put(0x00, BEGIN_CHARGE);
        mapEventType.put(0x01, BEGIN_DISCHARGE);
        mapEventType.put(0x02, BEGIN_IDLE_FROM_CHARGE);
        mapEventType.put(0x03, BEGIN_IDLE_FROM_DISCHARGE);
        mapEventType.put(0x04, MINIMUM_TEMPERATURE_CHARGE);
        mapEventType.put(0x05, MINIMUM_TEMPERATURE_DISCHARGE);
        mapEventType.put(0x06, MINIMUM_TEMPERATURE_IDLE);
        mapEventType.put(0x07, MAXIMUM_TEMPERATURE_CHARGE);
        mapEventType.put(0x08, MAXIMUM_TEMPERATURE_DISCHARGE);
        mapEventType.put(0x09, MAXIMUM_TEMPERATURE_IDLE);
    }

    protected float mAbsoluteStateOfCharge;
    protected int mCellWorstCase;
    protected float mRelativeStateOfCharge;
    protected float mTemperature1;
    protected float mTemperature2;
    /**
     * Seconds, not milliseconds: both subclass constructors divide the parsed millisecond time by
     * 1000.
     */
    protected long mTimestamp;
    protected String mType;
    protected float mVoltage;
}
