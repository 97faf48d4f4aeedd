/*
 * Records one BLE command per name in a map owned by the caller, filling in request bytes, the
 * parsed response and errors as each command runs. When any entry holds an error, the whole map is
 * written to a timestamped, semicolon-separated CSV in the files directory. That file is then
 * uploaded to the diagnostic server and deleted by LogFileDeleteHandler. The singleton writes the
 * file. Each upload gets its own instance holding the path, so a later dump that overwrites the
 * singleton's logFilePath does not change which file an upload sends or deletes.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth;

import app.text.AppHelpers;

import android.os.Handler;
import android.os.Looper;

import com.talnoria.esocialbike.mobileapp.BuildConfig;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBarcodeMapBleCommand;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BluetoothCommandLogEntity;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandType;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BluetoothCommandLogManager {
    /**
     * Fixes the column count; writeEntries fills rows by these same five indices.
     */
    private static final String[] columnHeaders = {"commandName", "commandValue", "response", "responseInByte", "error"};
    private static BluetoothCommandLogManager instance = null;
    /**
     * Package-visible so that LogFileDeleteHandler can read the path to delete.
     */
    String logFilePath;
    private CSVWriter csvWriter;

    private BluetoothCommandLogManager() {
    }

    public static BluetoothCommandLogManager getInstance() {
        if (instance == null) {
            instance = new BluetoothCommandLogManager();
        }

        return instance;
    }

    /**
     * Entries are keyed by command name, so sending the same command again replaces its entry and
     * drops the earlier response and error. A null map is ignored, but the command must not be
     * null.
     */
    public void addLogEntry(Map<String, BluetoothCommandLogEntity> logEntityMap, BleCommand message) {

        if (logEntityMap != null) {
            BluetoothCommandLogEntity value = new BluetoothCommandLogEntity();
            value.setCommandName(message.getName());
            value.setCommandValue(DataConversionHelper.getRawDataAsString(message.getData()));

            logEntityMap.put(message.getName(), value);
        }
    }

    /**
     * Only updates an entry already created by addLogEntry; unknown names are ignored.
     */
    public void updateResponseLogEntry(byte[] response, String parsedData, String messageName, Map<String, BluetoothCommandLogEntity> logEntityMap) {
        if (logEntityMap != null && logEntityMap.get(messageName) != null) {
            logEntityMap.get(messageName).setResponseByte(DataConversionHelper.getRawDataAsString(response));
            logEntityMap.get(messageName).setResponseParsed(parsedData);
        }
    }

    /**
     * Stores the float as text; for example, 3.5f becomes "3.5".
     */
    public void updateResponseLogEntry(byte[] response, float parsedData, String messageName, Map<String, BluetoothCommandLogEntity> logEntityMap) {
        if (logEntityMap != null && logEntityMap.get(messageName) != null) {
            logEntityMap.get(messageName).setResponseByte(DataConversionHelper.getRawDataAsString(response));
            logEntityMap.get(messageName).setResponseParsed(String.valueOf(parsedData));
        }
    }

    /**
     * Scans every entry; one non-null error is enough to dump and upload the whole map. A null map
     * or an error-free map does nothing.
     */
    public void checkAndSendBluetoothErrorLog(String btName, Map<String, BluetoothCommandLogEntity> commandLogMap) {

        if (commandLogMap != null) {
            boolean errored = false;
            for (Map.Entry<String, BluetoothCommandLogEntity> entry : commandLogMap.entrySet()) {
                BluetoothCommandLogEntity commandLogEntity = entry.getValue();
                if (commandLogEntity.getError() != null)
                    errored = true;
            }

            if (errored) {
                FileWriter mFileWriter = null;
                try {
                    Calendar now = Calendar.getInstance();
                    int dd = now.get(Calendar.DAY_OF_MONTH);
                    int mm = now.get(Calendar.MONTH) + 1;
                    int yyyy = now.get(Calendar.YEAR);
                    int hh = now.get(Calendar.HOUR_OF_DAY);
                    int mi = now.get(Calendar.MINUTE);
                    int ss = now.get(Calendar.SECOND);
                    // MONTH is zero-based, hence the +1. Fields are not zero-padded, so the 5th of
                    // March at 9:05:03 gives "commands_5.3.<year>_9.5.3.csv".
                    logFilePath = ApplicationSingleton.getApplication().getFilesDir().getPath() + "/" + "commands" + "_" + dd + "." + mm + "." + yyyy + "_" + hh + "." + mi + "." + ss + ".csv";
                    File f = new File(logFilePath);
                    // Deleting a file with the same name (same second) first means the append-mode
                    // writer below starts empty.
                    if (f.exists()) {
                        boolean delete = f.delete();
                        TalnoriaLogger.logDebug("BluetoothCommandLogManager", "Delete is OK: " + delete);
                    }

                    mFileWriter = new FileWriter(logFilePath, true);
                    // Uses ';' instead of the default comma as the field separator.
                    csvWriter = new CSVWriter(mFileWriter, ';', CSVWriter.DEFAULT_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, CSVWriter.DEFAULT_LINE_END);
                    csvWriter.writeNext(columnHeaders);

                    writeEntries(commandLogMap);
                } catch (IOException e) {
                    TalnoriaLogger.logError("BluetoothCommandLogManager", "Error opening file: ", e);
                } finally {
                    try {
                        if (csvWriter != null) {
                            csvWriter.close();
                        }

                        if (mFileWriter != null)
                            mFileWriter.close();
                    } catch (IOException e) {
                        TalnoriaLogger.logError("BluetoothCommandLogManager", "Error closing file: ", e);
                    }
                }

                // Uploads only when the file was actually created. The upload instance copies the
                // path now, before any later dump can change it.
                if (new File(logFilePath).exists()) {
                    final BluetoothCommandLogManager uploadInst = new BluetoothCommandLogManager();
                    uploadInst.logFilePath = logFilePath;
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    // Posts to the main looper, so the upload starts after this method returns.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // logFilePath is taken when this is posted, so a later log cannot
                            // replace it.
                            sendLogToServer(uploadInst, btName);
                        }
                    });
                }
            }
        }
    }

    public void clearLogEntries(Map<String, BluetoothCommandLogEntity> logEntityMap) {
        if (logEntityMap != null) {
            logEntityMap.clear();
        }
    }

    /**
     * Returns the writer of the last dump, which the finally block has already closed.
     */
    public CSVWriter getCSVWriter() {
        return csvWriter;
    }

    /**
     * Writes one row per entry in the map's iteration order. Null fields such as a missing error
     * are passed to the writer as they are.
     */
    private void writeEntries(Map<String, BluetoothCommandLogEntity> map) {
        for (Map.Entry<String, BluetoothCommandLogEntity> entry : map.entrySet()) {
            BluetoothCommandLogEntity commandLogEntity = entry.getValue();
            String[] itemElements = new String[columnHeaders.length];
            itemElements[0] = commandLogEntity.getCommandName();
            itemElements[1] = commandLogEntity.getCommandValue();
            itemElements[2] = commandLogEntity.getResponseByte();
            itemElements[3] = commandLogEntity.getResponseParsed();
            itemElements[4] = commandLogEntity.getError();

            csvWriter.writeNext(itemElements);
        }
    }

    /**
     * Unlike the other updaters, this one has no null check, so the map must be non-null.
     * GET_BARCODE_MAP must be a ReadBarcodeMapBleCommand for the cast. START_DOWNLOAD_CYCLE logs
     * raw bytes such as "[1, 2]", and any other command logs its parse() result.
     */
    public void setBluetoothLogResponse(Map<String, BluetoothCommandLogEntity> logEntityMap, BleCommand bleCommand) {
        BluetoothCommandLogEntity logEntity = logEntityMap.get(bleCommand.getName());
        if (logEntity != null) {
            logEntity.setResponseByte(DataConversionHelper.getRawDataAsString(bleCommand.getResponse()));

            if (bleCommand.getName().equals("GET_BARCODE_MAP"))
                logEntity.setResponseParsed(Arrays.toString(((ReadBarcodeMapBleCommand) bleCommand).getBarcodeMapAsByteArray()));
            else if (bleCommand.getName().equals(CommandType.START_DOWNLOAD_CYCLE.toString()))
                logEntity.setResponseParsed(Arrays.toString(bleCommand.getResponse()));
            else
                logEntity.setResponseParsed(String.valueOf(bleCommand.parse()));
        }
    }

    public void setLogError(String errorString, int code, Map<String, BluetoothCommandLogEntity> logEntityMap, BleCommand bleCommand) {
        BluetoothCommandLogEntity logEntity = logEntityMap.get(bleCommand.getName());
        if (logEntity != null) {
            // Appends to an existing error, separated by a space. For example, "Timeout" with code
            // 5 followed by "Busy" with code 7 gives "Timeout Code:5 Busy Code:7".
            logEntity.setError((logEntity.getError() != null ? logEntity.getError() + " " : "") + errorString + " Code:" + code);
        }
    }

    public void setRequestNotImplemented(Map<String, BluetoothCommandLogEntity> logEntityMap, BleCommand bleCommand) {
        BluetoothCommandLogEntity logEntity = logEntityMap.get(bleCommand.getName());
        if (logEntity != null) {
            // Overwrites any parsed response already stored.
            logEntity.setResponseParsed("NOT_IMPLEMENTED");
        }
    }

    static void sendLogToServer(BluetoothCommandLogManager inst, String btName) {

        // Same endpoint as the debug CSV, but with function "ble" and an appversion such as
        // "A1.5.1".
        HashMap<String, String> params = AppHelpers.mapOfTwoPairs("btname", btName, "function", "ble");
        params.put("appversion", "A" + BuildConfig.VERSION_NAME);
        String serverUrl = ApplicationSingleton.getApplication().getDiagnosticServerPath() + ApplicationSingleton.getApplication().getPath("remoteLog");
        File file = new File(inst.logFilePath);
        VolleyRestHelper.getInstance().sendMultipartRequest(ApplicationSingleton.getApplication().getContext(), serverUrl, file, params, new LogFileDeleteHandler(inst, Looper.getMainLooper()), "file");
    }
}
