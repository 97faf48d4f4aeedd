package com.talnoria.esocialbike.mobileapp.model.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talnoria.esocialbike.mobileapp.lib.localdbmanager.SQLiteManager;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * "Data Access Object" for the {@link BikeEntity}s.
 */
public class DiagnosticDAO extends BaseDAO
{

    public static final String USER_BIKE = "UserBike";
    public static final String IS_PLUS = "isPlus";
    private static final String[] commandColumns = new String[]{"serial", "code"};

    /**
     * Adds a new <b>bike</b> to the database.
     *
     * @param btName Bluetooth's device name. This name can be changed in the bike's configuration.
     * @param serial the serial codeof the bike that is being added.
     * @param appId  Aplication ID of the user to whom the bike is assigned to.
     * @param isPlus flag indicating if the bike is a 'bike plus'
     */
    public void addBike(final String btName, final String serial, final String appId, final boolean isPlus) {
        // Get the database
        final SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();

        // Checking if the database is valid
        if ((db != null) && (serial != null) && (btName != null) && (appId != null)) {
            // Put the bike info inside the database
            final ContentValues bikeInfo = new ContentValues();
            bikeInfo.put("btName", btName);
            bikeInfo.put("inUse", 0);
            bikeInfo.put("serial", serial);
            bikeInfo.put("isPlus", isPlus);
            bikeInfo.put("appId", appId);

            try {
                // Try to insert the bike with the values introduced in the method
                db.insertWithOnConflict(USER_BIKE, null, bikeInfo, SQLiteDatabase.CONFLICT_IGNORE);
            } catch (final SQLiteException e) {
                // Report the error
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Adds a new Command to the database.
     *
     * @param code   the command code for the bike.
     * @param serial the serial code of the Bike
     */
    public void addCommand(final String code, final String serial) {
        // Get the database
        final SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();

        // Check if the parameters are valid
        if ((db != null) && (serial != null) && (code != null)) {
            // If so: Put the serial and the command code in the database
            final ContentValues values = new ContentValues();
            values.put("serial", serial);
            values.put("code", code);

            try {
                // Try to insert the value in the database
                db.insertWithOnConflict("Command", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            } catch (final SQLiteException e) {
                // Report the error
                FirebaseCrashlytics.getInstance().recordException(e);
                TalnoriaLogger.logError("eBikeException", "Add command failed");
            }
        }
    }

    /**
     * Check if the user has any bike in the database.
     *
     * @param appId Application ID of the user
     * @return <code>boolean</code> value, <code>TRUE</code> if the user has a bike added
     *         Otherwise <code>FALSE</code>
     */
    public boolean checkBike(final String appId) {
        // Get the database
        final SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();
        // Create the cursor and init the result
        Cursor cursor = null;
        boolean result = false;

        // Check if the database and the application id are valid
        if ((db != null) && (appId != null)) {
            // If so: Build the query. And perform it to the database
            final String query = "SELECT * from UserBike where appId = ?";
            cursor = SQLiteManager.getInstance().getSQLiteDB().rawQuery(query, new String[]{appId});

            try {
                // Check if the cursor already has something and the database has the values for our user
                if ((cursor != null) && cursor.moveToFirst()) {
                    // If so: Modify the result and close the cursor
                    if (cursor.getCount() > 0) {
                        result = true;
                    }
                    cursor.close();
                }
            } catch (final SQLiteException e) {
                // Report the error
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                // Always release the cursor
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Return the final result
        return result;
    }

    /**
     * @param appId Application ID of the user
     * @return List of the bikes of the User
     */
    public List<BikeEntity> getAllBikes(final String appId) {
        // Initialize the bike list.
        // Init the cursor too.
        List<BikeEntity> bikeList = new ArrayList<>();
        Cursor cursor;

        // Check if the database and the application id are valid
        if ((SQLiteManager.getInstance().getSQLiteDB() != null) && (appId != null)) {
            try {
                // Build the query to obtain all bikes for the user, which is set in appId
                final String query = "SELECT btName,inUse FROM " + USER_BIKE + " WHERE appId = ?";
                cursor = SQLiteManager.getInstance().getSQLiteDB().rawQuery(query, new String[]{appId});

                // Check if the cursor already has something and the database has the values for our user
                if (cursor != null) {
                    cursor.moveToFirst();

                    if (cursor.getCount() > 0) {
                        do {
                            // While the cursor has values then we parse the data, put
                            // into the class and insert to the bike list
                            final BikeEntity bike = new BikeEntity();
                            final String btName = cursor.getString(0);
                            final Integer inUse = cursor.getInt(1);
                            bike.setBtName(btName);

                            if (inUse == 1) {
                                bike.setIsCurrentBike(true);
                            } else {
                                bike.setIsCurrentBike(false);
                            }

                            bikeList.add(bike);
                        }
                        //And loop until all values are parsed
                        while (cursor.moveToNext());
                    }

                    cursor.close();
                }
            } catch (final SQLiteException e) {
                // Report the error
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // Return our array with all the bikes of the user
        return bikeList;
    }

    /**
     * get all available commands for selected bike
     *
     * @param serial the serial code of the bike
     * @return the list of the Diagnostic tool commands
     */
    public List<String> getCommandList(final String serial) {
        // Cursor and the result list for the bike commands
        Cursor cursor;
        List<String> list = new ArrayList<>();

        // Check if the bike serial code and the database are valid
        if ((SQLiteManager.getInstance().getSQLiteDB() != null) && (serial != null)) {
            try {
                // Query all the commands for the database
                cursor = SQLiteManager.getInstance().getSQLiteDB().query(false, "Command", commandColumns,
                        "serial = ?", new String[]{serial}, null, null, null, null);

                // Check if the cursor already has something
                if (cursor != null) {
                    cursor.moveToFirst();

                    // If we have columns/lines into the database
                    list = new ArrayList<>();
                    if (cursor.getCount() > 0) {
                        do {
                            // Get all the code of the commands and insert them into the list
                            list.add(cursor.getString(1));
                        }
                        while (cursor.moveToNext());
                    }

                    cursor.close();
                }
            } catch (final SQLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                TalnoriaLogger.logError("eBikeException",
                        "retreive command from db failed");
            }
        }

        // Return the final list of commands for the bike
        return list;
    }

    /**
     * Gets the data of the bike currently selected by the user.
     *
     * @param appId Application ID of the user (used to perform the query)
     * @return {@code String[]} array with the serial and the btName of the bike
     */
    public String[] getCurrentBike(final String appId) {
        // Initialize the resultBikeData array and the cursor
        final String[] resultBikeData = new String[2];

        // Check is the database and the application id are valid
        if ((SQLiteManager.getInstance().getSQLiteDB() != null) && (appId != null)) {
            try {
                // Build and use the query with the user data
                final String query = "SELECT serial, btName FROM " + USER_BIKE + " WHERE appId = ?" +
                        " AND " + "inUse" + " = 1";
                final Cursor cursor = SQLiteManager.getInstance().getSQLiteDB().rawQuery(query, new String[]{appId});

                // Check if the query/cursor is valid
                if ((cursor != null) && (cursor.moveToFirst())) {
                    // Get the data of the cursor and move it to the result array
                    resultBikeData[0] = cursor.getString(0);
                    resultBikeData[1] = cursor.getString(1);
                }

                // Close the cursor
                cursor.close();
            } catch (final SQLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // Return the final data and exit the method
        return resultBikeData;
    }

    /**
     * get the current scale factor of used bike
     *
     * @param serial the serial code of the bike
     * @return the scale factor currently set for the bike
     */
    public int getScaleFactor(final String serial) {
        // Get the database
        // Init scaleFactor and cursor too
        final SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();
        Cursor cursor;
        int scaleFactor = 0;

        // Check if the db and the serial code are valid
        if ((db != null) && (serial != null)) {
            try {
                // Build the query and use it to perform the data through the db
                final String query = "SELECT scaleFactor FROM " + USER_BIKE + " WHERE serial = ? AND appId = ?";
                cursor = SQLiteManager.getInstance().getSQLiteDB().rawQuery(query, new String[]{serial,
                        String.valueOf(UserSingleton.get().getUser().getUserId())});

                // Check if the cursor already has something and the database has the values for our user
                if ((cursor != null) && cursor.moveToFirst() && (cursor.getCount() > 0)) {
                    // If so: Get the data
                    scaleFactor = cursor.getInt(0);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (final SQLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // Return the scale factor
        return scaleFactor;
    }

    /**
     * Insert a new scale factor value for the user's bike into the db.
     *
     * @param serial      the serial code of the bike
     * @param scaleFactor {@code int} with the factor to change
     */
    public void insertScaleFactor(final String serial, final int scaleFactor) {
        // Get the database
        final SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();

        // Check if the serial and the db are valid
        if ((db != null) && (serial != null)) {
            // If so: Put the values to update in a new variable
            final ContentValues newSaleFactor = new ContentValues();
            newSaleFactor.put("scaleFactor", scaleFactor);

            try {
                // Update the database with the new Scale factor
                SQLiteManager.getInstance().getSQLiteDB().update(USER_BIKE, newSaleFactor,
                        "serial = ? and appId = ?", new String[]{serial, UserSingleton.get().getUser()
                                .getUserId()});
            } catch (SQLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

    /**
     * Remove command.
     *
     * @param code   the command code for remove
     * @param serial the serial code of the bike
     */
    public void removeCommand(final String code, final String serial) {
        // Get the database and check if it's valid
        if (SQLiteManager.getInstance().getSQLiteDB() != null) {
            try {
                // Delete the specified command
                SQLiteManager.getInstance().getSQLiteDB().delete("Command", "serial = ?1 AND code = ?2",
                        new String[]{serial, code});
            } catch (final SQLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                TalnoriaLogger.logError("eBikeException", "Remove command failed");
            }
        }
    }

    /**
     * Choose the default bike for the app and the User
     *
     * @param btName Bluetooth's name of the bike to set as deafult
     * @param serial Bike serial code
     * @param appId  Application ID of the user to whom the bike belongs
     * @param isPlus flag indicating if the bike is a 'bike plus'
     */
    public void setCurrentBike(final String btName, final String serial, final String appId, final boolean isPlus) {
        // Check if the ids and the user are valid
        if ((serial != null) && (btName != null) && (SQLiteManager.getInstance().getSQLiteDB() != null) && (appId != null)) {
            // If so: Add the bike to the database
            this.addBike(btName, serial, appId, isPlus);

            try {
                // Build a new query
                final String query = "SELECT serial, btName FROM " + USER_BIKE + " WHERE appId = ?";
                //Get the data from the database
                final Cursor cursor = SQLiteManager.getInstance().getSQLiteDB().rawQuery(query, new String[]{appId});

                // Check if the cursor is valid or not
                if (cursor != null) {
                    // If so: Get all the bikes for the user
                    cursor.moveToFirst();

                    if (cursor.getCount() > 0) {
                        do {
                            // While there are still available values in the cursor the parse the bike values to look for the correct one
                            // Then mark the bike with the given serial as in use and every other one as not in use
                            final String actualSerial = cursor.getString(0);
                            final String actualBtName = cursor.getString(1);
                            final ContentValues newCurrentBike = new ContentValues();

                            if (serial.equals(actualSerial)) {
                                newCurrentBike.put("inUse", 1);
                            } else {
                                newCurrentBike.put("inUse", 0);
                            }
                            SQLiteManager.getInstance().getSQLiteDB().update(USER_BIKE, newCurrentBike,
                                    "btName = ? AND serial = ? AND appId = ?", new String[]{actualBtName
                                            , actualSerial, appId});
                        }
                        while (cursor.moveToNext());
                    }

                    // Close the cursor
                    cursor.close();
                }
            } catch (SQLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * update the bluetooth name of a bike
     *
     * @param serial the serial code of the bike
     * @param btName the new btName
     */
    public void updateBikeBtName(final String serial, final String btName) {
        // Get the database
        final SQLiteDatabase db = SQLiteManager.getInstance().getSQLiteDB();

        // Check if the db, serial code and bluetooth name are valid
        if ((db != null) && (serial != null) && (btName != null)) {
            // If so: Put the new values into a variable of the update
            final ContentValues newBtName = new ContentValues();
            newBtName.put("btName", btName);

            try {
                // Update the data in the db
                db.update(USER_BIKE, newBtName, "serial = ? and appId = ?", new String[]{serial,
                        UserSingleton.get().getUser().getUserId()});
            } catch (final SQLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Determine if any of user's bikes is a <i>bike plus</i>.
     *
     * @param appId Application ID of the user
     * @return <code>boolean</code> value, <code>TRUE</code> if any of the user's bikes is a <i>bike plus</i>.
     * Otherwise <code>FALSE</code>
     */
    public boolean userHasPlusBikes(final String appId) {
        final List<BikeEntity> bikeList = new ArrayList<>();
        boolean hasPlusBike = false;

        // Check if the database and the application id are valid
        if ((SQLiteManager.getInstance().getSQLiteDB() != null) && (appId != null)) {
            try {
                // Build the query to obtain all bikes for the user, which is set in appId
                final String query = "SELECT isPlus FROM " + USER_BIKE + " WHERE appId = ?";
                final Cursor cursor = SQLiteManager.getInstance().getSQLiteDB().rawQuery(query, new String[]{appId});

                // Check if the cursor already has something and the database has the values for our user
                if (cursor != null) {
                    cursor.moveToFirst();

                    if (cursor.getCount() > 0) {
                        hasPlusBike = false;
                        do {
                            if (cursor.getInt(0) == 1) { // 0: FALSE, 1: TRUE
                                hasPlusBike = true;
                            }
                        }
                        //And loop until all values are parsed
                        while (cursor.moveToNext());
                    }

                    cursor.close();
                }
            } catch (final SQLiteException e) {
                // Report the error
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return hasPlusBike;
    }
}
