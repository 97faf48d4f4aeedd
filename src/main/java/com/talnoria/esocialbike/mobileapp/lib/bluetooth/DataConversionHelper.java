package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Turns the raw bytes answered by the bike into values and builds command bytes. Battery values
 * follow the smart battery data layout: little-endian words, mV, mA, mAh and 0.1 K.
 */
public class DataConversionHelper {

    // Length of one barcode in the barcode map
    private static final int BARCODE_LENGTH = 32;

    /**
     * Value of the battery SpecificationInfo high byte: bits 7..4 are the current/capacity scale
     * exponent (IPScale), bits 3..0 the voltage one.
     */
    private static int scaleFactor = 0;

    public DataConversionHelper() {
    }

    public static void setScaleFactor(int factor) {
        scaleFactor = factor;
    }

    /**
     * Reads an unsigned little-endian value of up to four bytes.
     */
    private static long readUnsignedLE(byte[] data) {
        long value = 0;
        for (int i = Math.min(data.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /**
     * @param isTemperature value in 0.1 K, returned in °C
     * @param isCapacity    value in mAh (times the capacity scale), returned in Ah
     * @return otherwise a value in mV, returned in V
     */
    public static float fromLSBByteArrayToUnsignedFloat(byte[] data, boolean isTemperature, boolean isCapacity) {
        long raw = readUnsignedLE(data);
        if (isTemperature) {
            return raw / 10f - 273.15f;
        }
        if (isCapacity) {
            return (float) (raw * Math.pow(10, (scaleFactor >> 4) & 0x0F) / 1000d);
        }
        return (float) (raw * Math.pow(10, scaleFactor & 0x0F) / 1000d);
    }

    /**
     * Signed little-endian 16 bit current in mA, returned in A.
     */
    public Float fromLSBByteArrayToFloat(byte[] data) {
        if (data == null || data.length < 2) {
            return null;
        }
        short raw = ByteBuffer.wrap(data, 0, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        return raw / 1000f;
    }

    /**
     * Bits of a little-endian status register, least significant first (one entry of 0 or 1 per
     * bit).
     */
    public int[] fromLSBByteArrayToIntArray(byte[] data) {
        int[] bits = new int[data.length * 8];
        for (int i = 0; i < data.length; i++) {
            for (int bit = 0; bit < 8; bit++) {
                bits[i * 8 + bit] = (data[i] >> bit) & 1;
            }
        }
        return bits;
    }

    /**
     * Block string: first byte is the length of the text that follows. NUL padding is dropped.
     */
    public String bleFromByteArrayToString(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        int length = Math.min(data[0] & 0xFF, data.length - 1);
        return FormatUtils.cleanShitFromFW(new String(data, 1, length, StandardCharsets.US_ASCII)).trim();
    }

    /**
     * One lower-case two-digit hex code per byte (the first one is the length of the list).
     */
    public List<String> fromBleByteArrayToCommandList(byte[] data) {
        List<String> commands = new ArrayList<>();
        if (data != null) {
            for (byte b : data) {
                commands.add(String.format("%02x", b & 0xFF));
            }
        }
        return commands;
    }

    /**
     * Manufacture date word: (year - 1980) * 512 + month * 32 + day.
     */
    public Date fromByteArrayToManufacturerDate(byte[] data) {
        int value = (int) readUnsignedLE(Arrays.copyOf(data, 2));
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(1980 + (value >> 9), ((value >> 5) & 0x0F) - 1, value & 0x1F);
        return calendar.getTime();
    }

    /**
     * Unsigned little-endian seconds since 1970.
     */
    public static Date fromByteArrayTimestampToDate(byte[] data) {
        return new Date(readUnsignedLE(data) * 1000L);
    }

    /**
     * Barcode map: first byte is the length of the map, then one 32 byte text per barcode.
     */
    public List<String> fromSBByteArrayToBarcodeMap(byte[] data) {
        List<String> barcodes = new ArrayList<>();
        if (data == null || data.length <= 1) {
            return barcodes;
        }
        int end = 1 + Math.min(data[0] & 0xFF, data.length - 1);
        for (int start = 1; start < end; start += BARCODE_LENGTH) {
            String barcode = FormatUtils.cleanShitFromFW(new String(data, start, Math.min(BARCODE_LENGTH, end - start), StandardCharsets.US_ASCII)).trim();
            if (!barcode.isEmpty()) {
                barcodes.add(barcode);
            }
        }
        return barcodes;
    }

    /**
     * Drops the padding after the map (the last notification is filled up to 20 bytes).
     */
    public byte[] trimBarcodeMapByteArray(byte[] data) {
        return Arrays.copyOf(data, 1 + Math.min(data[0] & 0xFF, data.length - 1));
    }

    public int fromSignedToUnsigned(byte value) {
        return value & 0xFF;
    }

    /**
     * Clock command: bike time and lifetime-km time, each as little-endian seconds since 1970.
     */
    public byte[] generateCommandForSetClock(Date bikeTime, Date lifetimeKmTime) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int) (bikeTime.getTime() / 1000L))
                .putInt((int) (lifetimeKmTime.getTime() / 1000L))
                .array();
    }

    /**
     * Unsigned little-endian speed in 0.1 km/h, returned in km/h.
     */
    public static Float fromByteArrayToKilometersHour(byte[] data) {
        return readUnsignedLE(data) / 10f;
    }

    /**
     * Signed little-endian integer of up to four bytes.
     */
    public static Integer fromByteArrayToInteger(byte[] data) {
        byte[] value = Arrays.copyOf(data, 4);
        if (data.length < 4 && data.length > 0 && data[data.length - 1] < 0) {
            Arrays.fill(value, data.length, 4, (byte) 0xFF);
        }
        return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Unsigned little-endian power in W.
     */
    public static Float fromByteArrayToPowerAsWatt(byte[] data) {
        return (float) readUnsignedLE(data);
    }

    /**
     * Unsigned little-endian angle in 0.1 degree, returned in degrees.
     */
    public static Float fromByteArrayToAngleDegree(byte[] data) {
        return readUnsignedLE(data) / 10f;
    }

    public static float fromRPMToRadS(float rpm) {
        return (float) (rpm * 2 * Math.PI / 60);
    }

    public static Float fromRadSToRPM(float radS) {
        return (float) (radS * 60 / (2 * Math.PI));
    }

    /**
     * Hex dump of the bytes, e.g. "0a 1c".
     */
    public static String getRawDataAsString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * The bike answers a command it does not implement with no bytes or with bytes all 0xFF.
     */
    public boolean isCommandImplemented(byte[] response) {
        if (response == null || response.length == 0) {
            return false;
        }
        for (byte b : response) {
            if (b != (byte) 0xFF) {
                return true;
            }
        }
        return false;
    }
}
