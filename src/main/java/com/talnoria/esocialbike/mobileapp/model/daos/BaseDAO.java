package com.talnoria.esocialbike.mobileapp.model.daos;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.talnoria.esocialbike.mobileapp.lib.localdbmanager.SQLiteManager;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BaseDAO {

	/**
	 * This field initializer runs before the constructor body, so every DAO instance fetches the
	 * preferences before the schema check.
	 */
	protected SharedPreferences sharedPrefs = ApplicationSingleton.getApplication()
			.getSharedPreferences("LoggedUser", Context.MODE_PRIVATE);

	public BaseDAO() {
		if(SQLiteManager.getInstance().getSQLiteDB() != null) {
			alterDB();
		}
	}

	/**
	 * Each step catches SQLiteException, reports it to Crashlytics and logs it, then carries on,
	 * so one failed change does not stop the later ones.
	 */
	public void alterDB(){
		if(SQLiteManager.getInstance().getSQLiteDB() != null){

			if (!isTableExists("CachedContents")) {
				try {
					final String query = "CREATE TABLE CachedContents ('userId' VARCHAR(255) NOT NULL, 'contentId' VARCHAR(255) NOT NULL, 'contentType' INT(11) NOT NULL, PRIMARY KEY('userId','contentId','contentType'))";
					SQLiteManager.getInstance().getSQLiteDB().execSQL(query);
				}
				catch (SQLiteException e){
					FirebaseCrashlytics.getInstance().recordException(e);
					TalnoriaLogger.logError("BaseDAO", "Error on alter DB: " + e.getMessage());
				}
			}
			if (!isColumnInTable("isPosted", "Achievement")) {
				try {
					final String query = "ALTER TABLE Achievement ADD COLUMN isPosted BOOL DEFAULT 0";
					SQLiteManager.getInstance().getSQLiteDB().execSQL(query);
				} catch (SQLiteException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					TalnoriaLogger.logError("BaseDAO", "Errore nella cancellazione di una tabella");
				}
			}
			// NewLogEvent is created here, ahead of the retry-column step below, because that
			// step's ALTER TABLE needs the table to exist.
			if (!isTableExists("NewLogEvent")){
				try{
					final String query = "CREATE TABLE 'NewLogEvent' ('id' INTEGER, 'serial' VARCHAR(255), 'log' BLOB, PRIMARY KEY(id));";
					SQLiteManager.getInstance().getSQLiteDB().execSQL(query);
				} catch (SQLiteException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					TalnoriaLogger.logError("BaseDAO", "Errore nella cancellazione di una tabella");
				}
			}
			if (isTableExists("LogEvent")) {
				try{
					final String query = "DROP TABLE 'LogEvent';";
					SQLiteManager.getInstance().getSQLiteDB().execSQL(query);
				} catch (SQLiteException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					TalnoriaLogger.logError("BaseDAO", "Errore nella cancellazione di una tabella");
				}
			}
			// A NewLogEvent table created just above has no retry column yet, so this step adds it
			// in the same pass.
			if (!isColumnInTable("retry", "NewLogEvent")){
				try{
					final String query = "ALTER TABLE 'NewLogEvent' ADD COLUMN 'retry' INTEGER DEFAULT 0;";
					SQLiteManager.getInstance().getSQLiteDB().execSQL(query);
				} catch (SQLiteException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					TalnoriaLogger.logError("BaseDAO", "Errore nella alterazione di una tabella");
				}
			}

			if (!isColumnInTable( "isPlus","UserBike")){
				try{
					final String query = "ALTER TABLE 'UserBike' ADD COLUMN 'isPlus' INTEGER DEFAULT 0;";
					SQLiteManager.getInstance().getSQLiteDB().execSQL(query);
				} catch (SQLiteException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					TalnoriaLogger.logError("BaseDAO", "Errore nella alterazione di una tabella");
				}
			}
		}
	}
	/**
	 * Has no null check on the database of its own, so it relies on the caller having checked it,
	 * as alterDB does.
	 */
	public boolean isColumnInTable( String column,String table){
		Cursor c = SQLiteManager.getInstance().getSQLiteDB().rawQuery("PRAGMA table_info(" + table + ");", null);

		// Column 1 of the table_info result holds the column name
		c.moveToFirst();
		while (c.moveToNext()) {
			if (c.getString(1).equals(column)) {
				c.close();
				return true;
			}
		}
		c.close();
		return false;
	}

	/**
	 * Checks whether the given table is already present in the database.
	 *
	 * @param tableName name of the table to look for
	 * @return true if the table exists
	 */
	public boolean isTableExists(String tableName) {
		boolean exist = false;
		Cursor cursor;
		if(SQLiteManager.getInstance().getSQLiteDB() != null){
			// Binds the table name as a parameter and counts matching rows in sqlite_master: any
			// row means the table exists. With no open database the method returns false.
			String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
			cursor = SQLiteManager.getInstance().getSQLiteDB().rawQuery(query, new String[]{tableName});
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					exist = true;
					cursor.close();
				}
				cursor.close();
			}
		}
		return exist;
	}
}
