/*
 * Keeps bike log data in two SQLite tables reached through the shared SQLiteManager database:
 * LogEvent holds decoded events read back as entities, and NewLogEvent holds pending raw JSON
 * logs, each with a retry counter. A pending log is added by insertNewLog, read one row at a time
 * by getNewEvents, has its counter rewritten by id through updateRetryCounter, and is removed by
 * deleteNewLogEvent. Each method does nothing when the database is null, and SQLite errors are
 * logged rather than thrown.
 */
package com.talnoria.esocialbike.mobileapp.model.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talnoria.esocialbike.mobileapp.lib.localdbmanager.SQLiteManager;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.LogEventEntity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * "Data Access Object" for the {@link LogEventEntity}s.
 */
public class LogDAO extends BaseDAO
{
    public static final String LOG_COLUMN = "log";
    public static final String RETRY_COUNTER = "retry";

    /**
     * The order matters: loadAllEvent reads columns by position, 0 to 11, so reordering or
     * inserting a name here shifts every getter there.
     */
    private static final String[] logEventColumns = new String[]{"id", "timestamp", "type", "serial",
            "voltage", "asoc", "rsoc", "cellWorstCase", "temp1", "temp2", "sequenceNumber", "barcode"};

    /**
     * getNewEvents reads positions 0, 2 and 3 (id, log, retry) and skips serial at 1, so this
     * order must stay in step with those indexes.
     */
    private static final String[] newLogEventColumns = new String[]{"id", "serial", "log",
            RETRY_COUNTER};

    /**
     * Deletes the first pending log event of a bike.
     *
     * @param serial selected bike serial code
     */
    public void deleteNewLogEvent(final String serial) {
        try {
            final SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();
            if (db != null) {
                // A null serial matches no row
                if (serial != null) {
                    // The subquery picks one id for the serial via LIMIT 1, so at most the rows
                    // with that id are removed rather than every pending log of the bike; both
                    // placeholders take the serial.
                    db.delete("NewLogEvent", "serial = ? AND id = (SELECT id FROM " +
                            "NewLogEvent WHERE serial = ? LIMIT 1 )", new String[]{serial, serial});
                }
            } else {
                // Only this method logs a missing database; the others just return their defaults.
                TalnoriaLogger.logError("eBikeException", "SQLLite DB is null");
            }
        } catch (final SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            TalnoriaLogger.logError("eBikeException", "delete event failed", e);
        }
    }

    /**
     * Obtain a single pending log event.
     *
     * @param serial serial code of the bike
     * @return {@code String[]} with the id, the log and the retry counter of the event, or empty strings if none was found.
     */
    public String[] getNewEvents(final String serial) {
        Cursor cursor = null;
        // Starts as three empty strings so callers always get non-null entries; they stay empty
        // when the bike has no pending log.
        final String[] newEventsForTheBike = new String[]{"", "", ""};

        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            try {
                // The LIMIT is appended to the selection text, so at most one row comes back;
                // String.valueOf turns a null serial into the text "null", which is then matched
                // literally.
                cursor = SQLiteManager.getInstance().getSQLiteDB().query(false, "NewLogEvent",
                        newLogEventColumns, "serial = ? limit 1", new String[]{String.valueOf(serial)},
                        null, null, null, null);

                if ((cursor != null) && (cursor.getCount() > 0)) {
                    // A fresh cursor sits before the first row, so moveToNext lands on row one;
                    // with the limit of one the loop runs at most once.
                    while (cursor.moveToNext()) {
                        newEventsForTheBike[0] = cursor.getString(0);
                        newEventsForTheBike[1] = cursor.getString(2);
                        newEventsForTheBike[2] = cursor.getString(3);
                    }
                }
            } catch (final SQLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                TalnoriaLogger.logError("eBikeException", "load events failed", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return newEventsForTheBike;
    }

    /**
     * Queues one raw log with its retry counter at 0; a null newLog throws NullPointerException
     * from toString, which the SQLiteException catch does not handle.
     */
    public void insertNewLog(final JSONObject newLog, final String serial) {
        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            final ContentValues log = new ContentValues();
            log.put("serial", serial);
            log.put(LOG_COLUMN, newLog.toString());
            log.put(RETRY_COUNTER, 0);

            try {
                SQLiteManager.getInstance().getSQLiteDB().insert("NewLogEvent", null, log);
            } catch (final SQLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                TalnoriaLogger.logError("eBikeException", "insert event failed", e);
            }
        }
    }

    /**
     * Obtain all the log events from the database.
     *
     * @param serial serial code of the bike
     * @return A {@code List} of all events that are in the database
     */
    public List<LogEventEntity> loadAllEvent(final String serial) {
        // Stays empty when the database is null, nothing matches or a query error occurs.
        List<LogEventEntity> events = new ArrayList<>();
        Cursor cursor = null;

        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            try {
                // Reads the decoded LogEvent table, not the pending NewLogEvent queue.
                cursor = SQLiteManager.getInstance().getSQLiteDB().query(false, "LogEvent",
                        logEventColumns, "serial = ?", new String[]{String.valueOf(serial)},
                        null, null, null, null);

                if ((cursor != null) && (cursor.getCount() > 0)) {
                    while (cursor.moveToNext()) {
                        final LogEventEntity event = new LogEventEntity();
                        event.setIdE(cursor.getInt(0));
                        event.setTimestamp(cursor.getInt(1));
                        event.setType(cursor.getString(2));
                        event.setSerial(cursor.getString(3));
                        event.setVoltage(cursor.getFloat(4));
                        event.setaSoc(cursor.getFloat(5));
                        event.setrSoc(cursor.getFloat(6));
                        event.setCellWorstCase(cursor.getInt(7));
                        event.setTemp1(cursor.getFloat(8));
                        event.setTemp2(cursor.getFloat(9));
                        event.setSequenceNumber(cursor.getInt(10));
                        event.setBarcode(cursor.getString(11));
                        events.add(event);
                    }
                }
            } catch (final SQLiteException e) {
                TalnoriaLogger.logError("eBikeException", "load events failed", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return events;
    }

    /**
     * The new value replaces the counter instead of being added to it: passing 3 sets the column
     * to 3 whatever it held before.
     */
    public void updateRetryCounter(final String id, final int newValue) {
        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            final ContentValues newRetryCounter = new ContentValues();
            newRetryCounter.put(RETRY_COUNTER, newValue);

            try {
                // update returns the number of changed rows, so 0 in the debug line means no
                // pending log had that id.
                final int affected = SQLiteManager.getInstance().getSQLiteDB().update("NewLogEvent",
                        newRetryCounter, "id = ?;", new String[]{id});

                TalnoriaLogger.logDebug("LogDAO", "Updated " + affected + " rows");

            } catch (final SQLiteException e) {
                TalnoriaLogger.logError("LogDAO", "UpdateRetryCounterE: ", e);
            }
        }
    }
}
