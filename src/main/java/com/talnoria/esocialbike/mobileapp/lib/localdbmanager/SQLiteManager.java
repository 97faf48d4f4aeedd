package com.talnoria.esocialbike.mobileapp.lib.localdbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SingleTon class to access to LocalDB. */
public class SQLiteManager extends SQLiteOpenHelper {

    private static final String tag = SQLiteManager.class.getName();

    public static final String EXCEPTION_OCCURED = "Exception occured: ";

    private SQLiteDatabase db;
    /**
     * Single shared helper. config replaces it, so every caller sees the instance created last.
     */
    private static SQLiteManager run;
    /**
     * Static, so the flag survives config creating a new instance. It is never reset here.
     */
    private static Boolean toUpgrade = false;

    private static String databasePath;
    private static String databaseName;

    /**
     * Must run before getInstance and openConnection, since they rely on the context, name and
     * path stored here.
     */
    public static void config(Context context, String databaseName, String databasePath) {
        run = new SQLiteManager(context, databaseName, databasePath);
    }

    /**
     * Without a prior config this builds a helper with no context and whatever name was stored
     * statically, possibly null.
     */
    public static SQLiteManager getInstance() {
        if (run == null) {
            run = new SQLiteManager();
        }
        return run;
    }

    public static Boolean getToUpgrade() {
        return toUpgrade;
    }

    public static void setToUpgrade(Boolean toUpgrade) {
        SQLiteManager.toUpgrade = toUpgrade;
    }

    private SQLiteManager() {
        super(null, databaseName, null, 2);
    }

    // Constructor
    private SQLiteManager(Context context, String dbName, String databasePath) {
        super(context, dbName, null, 2);
        SQLiteManager.databaseName = dbName;
        SQLiteManager.databasePath = databasePath;
    }

    // Nothing to create here: the database is copied from the assets
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Called from getWritableDatabase when the file on disk has a version older than 2. It only
     * raises a flag and leaves the schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == 2) setToUpgrade(true);
    }

    /**
     * Closes the connection from openConnection and also the helper's own cached one.
     */
    public synchronized void closeConnection() {
        if (null != db) {
            db.close();
        }
        super.close();
    }

    public void openConnection(final Context context) throws IOException {
        try {
            copyDatabaseFromAssets(context);
        } catch (IOException e) {
            TalnoriaLogger.logError(tag, "Exception", e);
            throw e;
        }

        // The copy runs first so this opens the asset database; otherwise CREATE_IF_NECESSARY
        // would make an empty one.
        try {
            db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException sqlException) {
            TalnoriaLogger.logError(tag, "Exception", sqlException);
            throw sqlException;
        }
    }

    public SQLiteDatabase getSQLiteDB() {
        return db;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     *
     * @throws IOException
     */
    private void copyDatabaseFromAssets(final Context context) throws IOException {
        InputStream myInput = null;
        OutputStream myOutput = null;
        byte[] buffer;
        int length;
        // databasePath must be the same file the helper creates for databaseName, since the
        // existence check uses one and the copy writes to the other.
        File targetFile = new File(databasePath);
        // Opening an existing file lets the helper compare its version and call onUpgrade.
        if (targetFile.exists()) {
            getWritableDatabase();
        }

        if (!targetFile.exists()) {
            //By calling this method and empty database will be created into the default system path of your application so we are going to be able to overwrite that database with our database.db_files.
            this.getReadableDatabase();
            SQLiteDatabase checkDatabase;

            try {
                //Open your local db_files as the input stream
                myInput = context.getAssets().open(databaseName + ".sqlite");
                //Open the empty db_files as the output stream
                checkDatabase = this.getReadableDatabase();
                final String outFileName = checkDatabase.getPath();
                // The helper's connection is closed before the file is overwritten underneath it.
                checkDatabase.close();
                myOutput = new FileOutputStream(outFileName);
                //transfer bytes from the input file to the output file
                buffer = new byte[1024];
                // Copies 1 KB at a time until read returns -1 at the end of the asset.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
            } catch (IOException ex) {
                TalnoriaLogger.logError(tag, "Exception", ex);
                throw ex;
            } finally {
                try {
                    if (myOutput != null) {
                        myOutput.close();
                    }
                    if (myInput != null) {
                        myInput.close();
                    }
                } catch (IOException ex) {
                    TalnoriaLogger.logError(tag, "Exception", ex);
                    throw ex;
                }
            }
        }
    }
}
