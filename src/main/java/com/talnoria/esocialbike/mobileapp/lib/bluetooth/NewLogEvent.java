/*
 * Decodes a 19-byte log record, which is LogEvent's layout with three bytes inserted after the
 * type: a 2-byte big-endian sequence number and a barcode index. The index is resolved against the
 * caller's list into a barcode string. The time, charge, temperature, voltage and cell fields are
 * decoded exactly as in LogEvent, each shifted three bytes later.
 */
package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewLogEvent extends GenericLogEvent implements Serializable {
    private static final long serialVersionUID = 4990346706305831621L;
    /**
     * 0 to 65535, the two bytes read as unsigned.
     */
    private int sequenceNumber;
    /**
     * After construction, 0 can mean either no barcode, where barcode is "UNKNOWN", or the first
     * list entry, so check barcode to tell them apart.
     */
    private int barCodeInMap;
    private String barcode;

    public NewLogEvent() {
    }


    /**
     * barCodeInMap is read only when byte 3 is non-zero, and then it must hold at least that many
     * entries.
     */
    public NewLogEvent(byte[] eventAsBytes, DataConversionHelper dataConversionHelper, List<String> barCodeInMap) throws ParseException {
        if (eventAsBytes.length != 19) {
            throw new IllegalArgumentException("eventAsBytes must have 16 bytes");
        }
        byte[] SequenceNumberArray = new byte[2];
        // Unknown or negative type bytes give a null type, as in LogEvent.
        this.mType = mapEventType.get(eventAsBytes[0]);
        SequenceNumberArray[0] = eventAsBytes[1];
        SequenceNumberArray[1] = eventAsBytes[2];
        // ByteBuffer reads big-endian by default and the value is taken as unsigned, so 0x00 0x05
        // gives 5 and 0xFF 0xFF gives 65535.
        ByteBuffer b = ByteBuffer.wrap(new byte[]{SequenceNumberArray[0], SequenceNumberArray[1]});
        this.sequenceNumber = b.getShort() & 0xFFFF;


        // index 0 means no barcode, otherwise it is the 1-based position in the list
        setBarCodeInMap(dataConversionHelper.fromSignedToUnsigned(eventAsBytes[3]));
        // For example, byte 3 equal to 0x02 stores 1 and takes the list's second entry.
        int i = this.getBarCodeInMap();
        if (i == 0) {
            setmBarcode("UNKNOWN");
        } else {
            i = i - 1;
            setBarCodeInMap(i);
            // An index past the end of the list throws IndexOutOfBoundsException before any time
            // field is parsed.
            setmBarcode(barCodeInMap.get(i));
        }

        // Unlike LogEvent, the formatter is given the default locale explicitly; the parsing is
        // otherwise identical.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        Date date = new Date();

        // date and time fields are BCD-encoded
        int hour = Integer.parseInt(Integer.toHexString(eventAsBytes[4]));
        // Hex digits are read back as decimal, so 0x45 gives 45.
        int min = Integer.parseInt(Integer.toHexString(eventAsBytes[5]));
        int seg = Integer.parseInt(Integer.toHexString(eventAsBytes[6]));
        int day = Integer.parseInt(Integer.toHexString(eventAsBytes[7]));
        int month = Integer.parseInt(Integer.toHexString(eventAsBytes[8]));
        int year = Integer.parseInt(Integer.toHexString(eventAsBytes[9]));
        String msg = "";
        if (month < 10) {
            msg = "0";
        }

        try {
            date = formatter.parse(String.valueOf(day + "/" + msg + month + "/20" + year + " " + hour + ":" + min + ":" + seg));
            // Shifts the result so that, read as UTC, the seconds show the record's wall-clock
            // time; the offsets are the ones in effect now.
            long rawOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
            long daylightSavingsOffset = Calendar.getInstance().get(Calendar.DST_OFFSET);
            this.mTimestamp = (date.getTime() + (rawOffset + daylightSavingsOffset)) / 1000L;
        } catch (ParseException e) {
            throw new ParseException(DATE_PARSERIZATION_ERROR, e.getErrorOffset());
        }

        // Signed casts, so bytes 0x80 to 0xFF give negative charge values.
        this.mRelativeStateOfCharge = (float) eventAsBytes[10];
        this.mAbsoluteStateOfCharge = (float) eventAsBytes[11];
        byte[] temperatureArray = new byte[2];

        temperatureArray[0] = eventAsBytes[12];
        temperatureArray[1] = eventAsBytes[13];

        // Bytes 12 and 13, then 14 and 15, go through one reused buffer with the same flags as
        // LogEvent.
        this.mTemperature1 = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(temperatureArray, true, false);

        temperatureArray[0] = eventAsBytes[14];
        temperatureArray[1] = eventAsBytes[15];

        this.mTemperature2 = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(temperatureArray, true, false);

        byte[] voltageArray = new byte[2];
        voltageArray[0] = eventAsBytes[16];
        voltageArray[1] = eventAsBytes[17];

        // Same conversion and factor of 1000 as LogEvent, taken from bytes 16 and 17.
        this.mVoltage = dataConversionHelper.fromLSBByteArrayToUnsignedFloat(voltageArray, false, false) * 1000;
        // The last byte is cast as signed.
        this.mCellWorstCase = (int) eventAsBytes[18];


    }

    /**
     * The sequence number and the barcode index are appended with no ", " or "=" before their
     * values, giving text such as "type=CHARGE_BEGINsequenceNumber5NumberInbarCodeMap1". The
     * barcode string itself is not included.
     */
    @Override
    public String toString() {
        StringBuilder log = new StringBuilder();

        log.append("LogEvent [");
        log.append("type=").append(mType);
        log.append("sequenceNumber").append(sequenceNumber);
        log.append("NumberInbarCodeMap").append(barCodeInMap);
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

    public float getAbsoluteStateOfCharge() {
        return mAbsoluteStateOfCharge;
    }

    public int getBarCodeInMap() {
        return barCodeInMap;
    }

    public int getCellWorstCase() {
        return mCellWorstCase;
    }

    public long getDate() {
        return mTimestamp;
    }

    public float getRelativeStateOfCharge() {
        return mRelativeStateOfCharge;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public float getTemperature1() {
        return mTemperature1;
    }

    public float getTemperature2() {
        return mTemperature2;
    }

    public String getType() {
        return mType;
    }

    public float getVoltage() {
        return mVoltage;
    }

    /**
     * Holds "UNKNOWN" or an entry of the list passed to the constructor.
     */
    public String getmBarcode() {
        return barcode;
    }

    public void setAbsoluteStateOfCharge(float absoluteStateOfCharge) {
        this.mAbsoluteStateOfCharge = absoluteStateOfCharge;
    }

    public void setBarCodeInMap(int barCodeInMap) {
        this.barCodeInMap = barCodeInMap;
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

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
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

    public void setmBarcode(String mBarcode) {
        this.barcode = mBarcode;
    }
}
