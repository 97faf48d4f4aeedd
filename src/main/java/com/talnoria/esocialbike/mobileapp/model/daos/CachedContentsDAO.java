package com.talnoria.esocialbike.mobileapp.model.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talnoria.esocialbike.mobileapp.lib.localdbmanager.SQLiteManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Cache of content ids keyed by type; addContent keeps at most one row per contentType.
 */
public class CachedContentsDAO extends BaseDAO {

	public static final String[] colonne = {
			"userId",
			"contentId",
			"contentType"};

	/**
	 * Saves the content id and user id for the given content type in the CachedContents table
	 * @param userId
	 * @param contentId
	 * @param contentType
	 */
	public void addContent(String userId, String contentId, int contentType){
		if(SQLiteManager.getInstance().getSQLiteDB() != null) {
			// A null id ends the call without touching the table, so the row already cached for
			// that type stays.
			if( (userId == null) || (contentId == null)){
				return;}
			ContentValues cv = new ContentValues();

			cv.put(colonne[0], userId);
			cv.put(colonne[1], contentId);
			cv.put(colonne[2], contentType);
			//delete the known content of this type if it exists
			try {
				// Deleting every row of this type first leaves the new row as the only one for it,
				// whichever user stored the earlier row.
				String query = colonne[2] + " = ?1";
				String id   = String.valueOf(contentType);
				SQLiteManager.getInstance().getSQLiteDB().delete("CachedContents", query, new String[]{id});
				SQLiteManager.getInstance().getSQLiteDB().insertWithOnConflict("CachedContents", null, cv, SQLiteDatabase.CONFLICT_IGNORE);

			}catch(SQLiteException e){
				FirebaseCrashlytics.getInstance().recordException(e);
				return;
			}
		}
	}

	/**
	 * Retrieve the contentId
	 * @param contentType
	 * @return int[] with contentId and userId
	 */
	public int[] getContentIdAndUserId(int contentType) {
		// Both entries stay 0 when no row matches or the query fails.
		int idList[] = new int[2];
		if (SQLiteManager.getInstance().getSQLiteDB() != null) {
			try {
				String sql = "SELECT " + colonne[1] + "," + colonne[0] + " from CachedContents WHERE " + colonne[2] + " = \"" + contentType + "\"";
				Cursor c = SQLiteManager.getInstance().getSQLiteDB().rawQuery(sql, null);
				if (c != null) {
					if (c.moveToFirst()) {
						if (c.getCount() > 0) {
							idList[0] = c.getInt(0);
							idList[1] = c.getInt(1);
							c.close();
						}
					}
					c.close();
				}
			} catch (SQLiteException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		return idList;
	}
}
