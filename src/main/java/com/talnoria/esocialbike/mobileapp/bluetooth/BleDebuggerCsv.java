/*
 * Writes timestamped, tag-prefixed debug lines to log.csv in the app's files directory, gated by
 * an eight-character bit string built from an integer level. Each instance writes a four-row
 * header before its first entry, and again after each deletion of the file. The header covers the
 * user's email, OS version, SDK level and device model. One lazily created instance holds the
 * CSVWriter. Sending uploads the file as a multipart request to the diagnostic server's remoteLog
 * path. When the upload handler gets a message, the file is deleted, the header flag is reset and
 * a fresh writer is opened.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth;

import app.text.AppHelpers;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnoria.esocialbike.mobileapp.BuildConfig;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Log file used for logging bluetooth operations.
 */

public class BleDebuggerCsv {

    public static final String BCP_TAG = "[BCP]";
    public static final String PRE_CONNECTION_TAG = "[PRECONNECTION]";
    public static final String HEADER_TAG = "[HEADER]";
    public static final String ESB_TAG = "[ESB]";

    private static BleDebuggerCsv instance = null;

    private CSVWriter csvWriter;

    /**
     * Holds eight '0'/'1' characters, with the lowest bit at index 7. All zeros means logging is
     * off and no writer is opened.
     */
    private static String debugLevelBits = "00000000";

    /**
     * Status that represents what logs can be written.
     */
    public enum DebugLevel
    {
        /**
         * Logs not written.
         */
        NO,
        /**
         * Logs that report the communication between BCP and app (no specific view).
         */
        BCP,
        /**
         * Logs to report the execution of the pre-connection.
         */
        PRE_CONNECTION,
        /**
         * Logs that report the parsing of the BLE device setup.
         */
        HEADER,
        /**
         * Logs that report the communication between BLE operation performed by the app.
         */
        ESB
    }

    /**
     * Opens the writer only when logging is already enabled; otherwise getInstance opens it later.
     */
    private BleDebuggerCsv() {
        openWriter();
    }

    /**
     * Static check if write to log.
     * @param debugLevel state.
     * @return whether to write to log.
     */
    public static boolean canIWrite(DebugLevel debugLevel){
        // With every bit clear, nothing is written at any level, including HEADER.
        if(!isLoggingEnabled())
            return false;

        switch (debugLevel)
        {
            case BCP:
                // Index 6 is the bit of value 2, index 7 the bit of value 1 and index 5 the bit of
                // value 4. For example, level 6 gives "00000110", which enables BCP and ESB but
                // not PRE_CONNECTION.
                return debugLevelBits.toCharArray()[6] == '1';
            case PRE_CONNECTION:
                return debugLevelBits.toCharArray()[7] == '1';
            case HEADER:
                // HEADER needs no bit of its own: any nonzero level allows it.
                return true;
            case ESB:
                return debugLevelBits.toCharArray()[5] == '1';
            default:
                return false;
        }
    }

    /**
     * Left-pads the binary form to eight characters. For example, 5 gives "101" and then
     * "00000101", which enables ESB and PRE_CONNECTION, while 0 gives "00000000" and turns logging
     * off. Levels above 255 keep more than eight characters, so indices 5 to 7 then read different
     * bits.
     */
    public static void setDebugLevel(int level) {

        String binary = Integer.toBinaryString(level);

        StringBuilder sb = new StringBuilder(binary);
        if (sb.length() != 8) {
            for (int i = sb.length(); i < 8; i++) {
                sb.insert(0, "0");
            }
        }

        debugLevelBits = sb.toString();
    }

    /**
     * Reopens the writer when the level was enabled after the instance was created, or when an
     * earlier open failed.
     */
    public static BleDebuggerCsv getInstance(){

        if(instance == null){
            instance = new BleDebuggerCsv();
        }
        if(instance.csvWriter == null && isLoggingEnabled())
            instance.openWriter();

        return instance;
    }

    private static String getFilesDirPath(){
        return ApplicationSingleton.getApplication().getFilesDir().getAbsolutePath();
    }

    /**
     * Appends to an existing non-empty log.csv, so rows from an earlier session are kept until
     * upload; otherwise it creates the file. On an IOException the previous csvWriter value is
     * left unchanged.
     */
    void openWriter(){
        if(isLoggingEnabled())
        {
            try {
                String path = getFilesDirPath() + File.separator + "log.csv";
                File f = new File(path);
                if(f.exists() && !f.isDirectory() && f.length()>0){
                    FileWriter mFileWriter = new FileWriter(path, true);
                    csvWriter = new CSVWriter(mFileWriter);
                }
                else
                    csvWriter = new CSVWriter(new FileWriter(path));
            }
            catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    private static boolean isLoggingEnabled() {
        return !debugLevelBits.equals("00000000");
    }

    /**
     * Uploads a leftover non-empty log.csv whatever the current level is, and without closing the
     * writer first.
     */
    public void checkAndSendPreviousLog(String btName) {
        String filePath = getFilesDirPath() + File.separator + "log.csv";
        File file = new File(filePath);
        if(file.exists() && !file.isDirectory() && file.length()>0){ // I am interested only in file with lenght > 0
            sendLog(btName);
        }
    }

    /**
     * The field keeps the closed writer, so getInstance does not reopen it.
     */
    public void closeFileOnAppClosed(){
        if(csvWriter!=null)
        {
            try {
                csvWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the writer before uploading so buffered rows reach the file. Nothing happens when
     * logging is off or no writer exists.
     */
    public void sendLogFile(String btName) {
        if(isLoggingEnabled() && csvWriter!=null)
        {
            try {
                csvWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            sendLog(btName);
        }
    }

    private void sendLog(String btName){

        String logFilePath=this.getFilesDirPath()+File.separator+"log.csv";

        File logFile = new File(logFilePath);
        if(logFile.length() >0) {

            // Sends btname, function "BLE_DEBUG" and appversion. With VERSION_NAME "1.5.1",
            // appversion is "A1.5.1".
            HashMap<String, String> params = AppHelpers.mapOfTwoPairs("btname", btName, "function", "BLE_DEBUG");
            params.put("appversion", "A" + BuildConfig.VERSION_NAME);

            String serverUrl = ApplicationSingleton.getApplication().getDiagnosticServerPath() + ApplicationSingleton.getApplication().getPath("remoteLog");
            // Any message the upload delivers to this handler deletes the file; the message
            // contents are not checked.
            VolleyRestHelper.getInstance().sendMultipartRequest(ApplicationSingleton.getApplication().getContext(), serverUrl, logFile, params, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NotNull Message inputMessage) {
                    super.handleMessage(inputMessage);
                    deleteLogFile();
                }
            }, "file");
        } else
            deleteLogFile();
    }

    /**
     * Only a successful delete resets the header flag and swaps in a new writer. Later entries
     * therefore start a fresh file with a header.
     */
    private void deleteLogFile(){
        String logFilePath=AppHelpers.appendTwoStrings(new StringBuilder().append(getFilesDirPath()),File.separator,"log.csv");
        if(new File(logFilePath).delete()) {
            headerWritten = false;
            closeFileOnAppClosed();
            openWriter();
        }
    }

    /**
     * NO has no case and yields an empty tag.
     */
    private static String getLevelTag(DebugLevel debugLevel)
    {
        String text = "";
        switch (debugLevel)
        {
            case BCP:
                text = BCP_TAG;
                break;

            case PRE_CONNECTION:
                text = PRE_CONNECTION_TAG;
                break;

            case HEADER:
                text = HEADER_TAG;
                break;

            case ESB:
                text = ESB_TAG;
                break;
        }

        return text;
    }

    /**
     * Instance-wide flag, so the header is written once per file rather than once per call.
     */
    private Boolean headerWritten = false;

    /**
     * The flag is set even when no writer exists, so in that case the header is skipped for good
     * until the file is deleted. The first header row reads the current user's email, so a user
     * must be set when the first entry is logged.
     */
    public void writeToFile(DebugLevel debugLevel, String txt) {
        if(canIWrite(debugLevel)) {
            if(!headerWritten) {
                if(csvWriter!=null) {
                    Date currentTime = Calendar.getInstance().getTime();
                    // "hh" is a 12-hour clock with no AM/PM marker, and month names follow the
                    // default locale.
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss.SSS", Locale.getDefault());
                    String stime = dateFormatter.format(currentTime);
                    csvWriter.writeNext(new String[]{AppHelpers.newStringBuilderTwo(stime, " - ").append(getLevelTag(DebugLevel.HEADER)).append(" User: ").append(UserSingleton.get().getUser().getEmail()).toString()});
                    csvWriter.writeNext(new String[]{AppHelpers.newStringBuilderTwo(stime, " - ").append(getLevelTag(DebugLevel.HEADER)).append(" Device os version: ").append(System.getProperty("os.version")).toString()});
                    csvWriter.writeNext(new String[]{AppHelpers.newStringBuilderTwo(stime, " - ").append(getLevelTag(DebugLevel.HEADER)).append(" Device Skd (as integer): ").append(Build.VERSION.SDK_INT).toString()});
                    csvWriter.writeNext(new String[]{AppHelpers.newStringBuilderTwo(stime, " - ").append(getLevelTag(DebugLevel.HEADER)).append(" Device Model: ").append(Build.BRAND).append(" ").append(Build.MODEL).toString()});
                }
                headerWritten=true;
            }

            Date currentTime = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss.SSS", Locale.getDefault());
            // Each entry is one CSV column of the form "time - [TAG] txt", for example "01-Jan-…
            // 03:04:05.006 - [BCP] text".
            String stime = dateFormatter.format(currentTime);
            if(csvWriter!=null)
                csvWriter.writeNext(new String[]{AppHelpers.appendThreeStringsAndReturn(AppHelpers.newStringBuilderTwo(stime, " - "), getLevelTag(debugLevel),  " ", txt)});
        }
    }
}
