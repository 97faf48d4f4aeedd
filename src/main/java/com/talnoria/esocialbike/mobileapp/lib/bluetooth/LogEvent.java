/*
 * Decodes one 16-byte battery log record into the inherited fields. The layout is: byte 0 type;
 * bytes 1 to 6 hour, minute, second, day, month and two-digit year; bytes 7 and 8 relative and
 * absolute charge; two 2-byte temperatures; a 2-byte voltage; and a worst-case cell byte. The
 * no-argument constructor and the setters let a caller build or fill an event without raw bytes.
 */
package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogEvent extends GenericLogEvent implements Serializable {
    private static final long serialVersionUID = 4395549552802286113L;

    public LogEvent() {

    }


    @SuppressLint("SimpleDateFormat")
    public LogEvent(byte[] eventAsBytes, DataConversionHelper dataConversionHelper) throws ParseException {
        // Any other length is rejected before a field is read, so every index up to 15 below is in
        // range.
        if (eventAsBytes.length != 16) {
            throw new IllegalArgumentException("eventAsBytes must have 16 bytes");
        }

        // The byte is used as a signed key, and a code missing from the table gives a null type.
        this.mType = mapEventType.get(eventAsBytes[0]);

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();

        // date and time fields are BCD-encoded
        int hour = Integer.parseInt(Integer.toHexString(eventAsBytes[1]));
        // Each byte's hex digits are read back as decimal, so 0x23 becomes the string "23" and
        // then the int 23, and 0x59 gives 59.
        int min = Integer.parseInt(Integer.toHexString(eventAsBytes[2]));
        int seg = Integer.parseInt(Integer.toHexString(eventAsBytes[3]));
        int day = Integer.parseInt(Integer.toHexString(eventAsBytes[4]));
        int month = Integer.parseInt(Integer.toHexString(eventAsBytes[5]));
        int year = Integer.parseInt(Integer.toHexString(eventAsBytes[6]));
        String msg = "";
        // Only the month gets a leading zero. For example, day 0x05 and month 0x03 build "5/03/".
        if (month < 10) {
            msg = "0";
        }

        try {
            date = formatter.parse(String.valueOf(day + "/" + msg + month + "/20" + year + " " + hour + ":" + min + ":" + seg));
            // parse reads the string in the device's default time zone. Adding the current zone
            // and DST offsets makes the stored seconds show that same wall-clock time when read as
            // UTC.
            long rawOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
            long daylightSavingsOffset = Calendar.getInstance().get(Calendar.DST_OFFSET);
            this.mTimestamp = (date.getTime() + (rawOffset + daylightSavingsOffset)) / 1000L;
        } catch (ParseException e) {
            // The exception is rethrown with a fixed message but keeps the parser's error offset.
            throw new ParseException(DATE_PARSERIZATION_ERROR, e.getErrorOffset());
        }

        // Each byte is cast as signed, so 0x64 gives 100.0 while bytes 0x80 to 0xFF give negative
        // values.
        this.mRelativeStateOfCharge = (float) eventAsBytes[7];
        this.mAbsoluteStateOfCharge = (float) eventAsBytes[8];
        byte[] temperatureArray = new byte[2];

        temperatureArray[0] = eventAsBytes[9];
        temperatureArray[1] = eventAsBytes[10];
        // The same two-byte buffer is refilled for the second temperature; both temperatures use
        // the flags (true, false).
        this.mTemperature1 = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(temperatureArray, true, false);

        temperatureArray[0] = eventAsBytes[11];
        temperatureArray[1] = eventAsBytes[12];
        this.mTemperature2 = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(temperatureArray, true, false);

        byte[] voltageArray = new byte[2];
        voltageArray[0] = eventAsBytes[13];
        voltageArray[1] = eventAsBytes[14];
        // The voltage uses the flags (false, false), unlike the temperatures, and its result is
        // multiplied by 1000.
        this.mVoltage = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(voltageArray, false, false) * 1000;
        // The byte is cast as signed here too.
        this.mCellWorstCase = (int) eventAsBytes[15];


    }


    public float getAbsoluteStateOfCharge() {
        return this.mAbsoluteStateOfCharge;
    }

    public int getCellWorstCase() {
        return this.mCellWorstCase;
    }

    /**
     * Seconds as computed in the constructor, not a java.util.Date.
     */
    public long getDate() {
        return this.mTimestamp;
    }

    public float getRelativeStateOfCharge() {
        return this.mRelativeStateOfCharge;
    }

    public float getTemperature1() {
        return this.mTemperature1;
    }

    public float getTemperature2() {
        return mTemperature2;
    }

    public String getType() {
        return this.mType;
    }

    public float getVoltage() {
        return this.mVoltage;
    }

    public void setAbsoluteStateOfCharge(float absoluteStateOfCharge) {
        this.mAbsoluteStateOfCharge = absoluteStateOfCharge;
    }

    public void setCellWorstCase(int cellWorstCase) {
        this.mCellWorstCase = cellWorstCase;
    }

    public void setDate(long date) {
        this.mTimestamp = date;
    }

    public void setRelativeStateOfCharge(float relativeStateOfCharge) {
        this.mRelativeStateOfCharge = relativeStateOfCharge;
    }

    public void setTemperature1(float temperature1) {
        this.mTemperature1 = temperature1;
    }

    public void setTemperature2(float temperature2) {
        this.mTemperature2 = temperature2;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setVoltage(float voltage) {
        this.mVoltage = voltage;
    }




    @Override
    public String toString() {
        StringBuilder log = new StringBuilder();

        log.append("LogEvent [");
        log.append("type=").append(mType);
        log.append(", ").append("date=").append(mTimestamp);
        log.append(", ").append("relativeStateOfCharge=").append(mRelativeStateOfCharge);
        log.append(", ").append("absoluteStateOfCharge=").append(mAbsoluteStateOfCharge);
        log.append(", ").append("temperature1=").append(mTemperature1);
        log.append(", ").append("temperature2=").append(mTemperature2);
        log.append(", ").append("voltage=").append(mVoltage);
        log.append(", ").append("cellWorstCase=").append(mCellWorstCase);
        log.append("]");

        return log.toString();
    }
}
