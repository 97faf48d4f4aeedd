package com.talnoria.esocialbike.mobileapp.util;

import app.text.AppHelpers;

import android.content.Context;
import android.util.Patterns;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Helper class to perform format operations
 */
public class FormatUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static Date deserializeDate(String s, Context context) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        Date date = null;
        try {
            date = dateFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static String deserializeDateForProfile(String s, Context context) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        String result = null;
        Date date = null;
        try {
            date = dateFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(date != null) {
            result = formatServerDate(date);
        }
        return result;
    }

    @NonNull
    public static String serializeDate(int year, int month, int day, Context context) {
        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
        return formatDate(calendar.getTime(), context);
    }

    @NonNull
    public static String formatDate(Date date, Context context) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        return dateFormat.format(date);
    }

    public static String formatTime(Context context, Date date) {
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        return timeFormat.format(date);
    }

    public static String formatDateAndTime(Date date, Context context) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        return dateFormat.format(date) + " - " + timeFormat.format(date);
    }

    public static String formatServerDate(@NonNull Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    public static Date parseServerDate(String s) {
        DateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = null;
        try {
            date = dateFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static String getSequenceNumber(long hardwareVersion, long softwareVersion) {
        return hardwareVersion + "," + softwareVersion;
    }

    public static String getDateToString(String dateSTR) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        java.text.DateFormat dateFormat = android.text.format.DateFormat.
                getDateFormat(ApplicationSingleton.getApplication());
        String dateString = "";

        if (dateSTR == null) {
            dateString =
                    ((SimpleDateFormat) dateFormat).
                            toPattern();
        } else {
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(Long.parseLong(dateSTR) * 1000);
                dateString = dateFormat.format(simpleDateFormat.parse(simpleDateFormat.format(
                        cal.getTime())));
            } catch (ParseException | NumberFormatException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return dateString;
    }

    public static String getFormattedDateFromMillis(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        Date date = new Date();
        date.setTime(millis);
        return simpleDateFormat.format(date);
    }

    public static String displayHourAndMinute(Context context, int totalSeconds) {
        int hours = (int)(totalSeconds / (3600.0));
        int minutes = (int)(totalSeconds - hours * 3600.0) / 60;

        String hoursToDisplay;

        if (hours >= 1) {
            if (minutes < 10) {
                hoursToDisplay = String.format(Locale.getDefault(), "%d:%02d", hours, minutes);
            } else {
                hoursToDisplay = String.format(Locale.getDefault(), "%d:%d", hours, minutes);
            }
        } else {
            hoursToDisplay = String.format(Locale.getDefault(), "%d", minutes);
        }

        String displayedTimeUnit = context.getString(hours >= 1 ? R.string.hours : R.string.navigation_minutes);

        String notAvailable = context.getString(R.string.not_available);
        return AppHelpers.concatThreeStrings(hoursToDisplay, " ", displayedTimeUnit);
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }

        // Convert to string format
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for(int i = 0; i < hexChars.length; i+=2) {
            sb.append(hexChars[i]);
            sb.append(hexChars[i+1]);

            if(i + 2 != hexChars.length) {
                sb.append(", ");
            }
        }
        sb.append("]");

        return sb.toString();
    }

    public static String byteTToHex(BYTE_T[] bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            b[i] = (byte)bytes[i].getValue();
        }
        return bytesToHex(b);
    }

    public static boolean isAllZero(byte[] array) {
        boolean allZero = true;
        for (byte b : array) {
            if (b != (byte)0) {allZero = false;}
        }
        return allZero;
    }

    public static int toUnsignedInt(byte value) {
        return value & 0xff;
    }

    public static byte[] convertLongToByteArray(long value) {
        byte[] ret = new byte[4];
        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
            for (int i = 0; i < 4; i++)
            {
                ret[i] = (byte)(value % 256);
                value /= 256;
            }
        }
        else {
            for (int i = 3; i >= 0; i--) {
                ret[i] = (byte) (value % 256);
                value /= 256;
            }
        }
        return ret;
    }

    public static long convertFromLittleEndianToUnsigned(byte[] tripIdBytes) {
        byte[] tripIdBytesReversed = new byte[tripIdBytes.length];
        for(int i=tripIdBytes.length-1, j=0; i>=0 && j<tripIdBytes.length; i--, j++) {
            tripIdBytesReversed[j] = tripIdBytes[i];
        }

        long result = 0;
        int[] unsignedTripIdBytes = new int[tripIdBytesReversed.length];

        // convert bytes to unsigned
        for(int i=0;i<unsignedTripIdBytes.length; i++){
            if(tripIdBytesReversed[i] < 0) {
                unsignedTripIdBytes[i] = tripIdBytesReversed[i] & 0xFF;
            }
            else {
                unsignedTripIdBytes[i] = tripIdBytesReversed[i];
            }
        }

        // shift each byte left into its position
        for(int i=0; i<unsignedTripIdBytes.length; i++){
            result += (long) unsignedTripIdBytes[i] << 8*(unsignedTripIdBytes.length-i-1);
        }

        return result;
    }

    public static Double calculateArrayAverage(List<Double> total) {
        Double average = 0d;
        for (Double d : total) {
            average += d;
        }
        return (average / total.size());
    }

    public static Float[] cleanCellVoltageArray(BikeConnectionLogic bikeConnectionLogic, Float[] cellVoltagesOriginalArray, Integer defaultSeriesSize) {
        // first clean the empty fields from the payload
        int endLoop = 0;
        for (Float aFloat : cellVoltagesOriginalArray) {
            if (aFloat != null && aFloat.floatValue() != -1f) {
                if (!bikeConnectionLogic.isBleConnection()) {
                    if (aFloat.floatValue() != 0f) {
                        endLoop++;
                    } else {
                        break;
                    }
                } else {
                    endLoop++;
                }
            } else {
                break;
            }
        }
        Float[] cleanedArray = Arrays.copyOfRange(cellVoltagesOriginalArray, 0, endLoop);
        Float[] tempCellVoltages;
        // fix the size as per MCB info message
        if (defaultSeriesSize != null) {
            tempCellVoltages = Arrays.copyOfRange(cleanedArray, 0, defaultSeriesSize);
        } else {
            tempCellVoltages = Arrays.copyOfRange(cleanedArray, 0, cleanedArray.length);
        }


        return tempCellVoltages;
    }

    public static String cleanShitFromFW(String unparsedStr) {
        return unparsedStr.replaceAll("\\u0000","");
    }

    public static boolean checkCorrectLength(byte[] bytes, int correctLength) {
        return (bytes != null && bytes.length == correctLength);
    }

    public static List<String> fromArrayListToStringSet(List<Float> recentRides) {
        List<String> result = new ArrayList<>();
        for(Float stringElement : recentRides) {
            result.add(String.valueOf(stringElement));
        }
        return result;
    }

    public static int[] splitSecondToTimeComponent(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - hours*3600) / 60;

        return new int[] {hours, minutes};
    }

    public static float divideIntByNumber(long firstNumber, int secondNumber){
        return (float) firstNumber/secondNumber;
    }

    public interface Base64GeneratorListener {

        /**
         * Called when the encoding operation is complete
         *
         * @param base64 the encoded data
         */
        void onBase64GeneratorSuccess(String base64);

        void onBase64GeneratorError();
    }


    public static boolean arraySearch(String[] array, String val) {
        List<String> arrayList = Arrays.asList(array);
        return arrayList.contains(val);
    }

    public static List<Float> fromStringSetToArrayList(Set<String> stringSet, int capacity) {
        List<Float> result = new ArrayList<>(capacity);
        List<String> tempList =  new ArrayList<>(stringSet);
        for(String stringElement : tempList) {
            result.add(Float.parseFloat(stringElement));
        }
        return result;
    }

    public static int[] splitStringDateInIntArray(String birthdate) throws ParseException {
        int[] result = new int[3];
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = simpleDateFormat.parse(birthdate);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        result[0] = c.get(Calendar.DAY_OF_MONTH);
        result[1] = c.get(Calendar.MONTH);
        result[2] = c.get(Calendar.YEAR);
        return result;
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

}
