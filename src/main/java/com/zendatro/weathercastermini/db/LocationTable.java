/*
 * Defines the SQLite table that holds the user's saved locations, with static helpers to create or
 * rebuild it, load it and write changes back. getUserLocationPrefs reads every row in ranking
 * order into UserLocationEntry objects and also records them in the static DATA_SET.
 * storeUserLocationPrefs walks the caller's list and inserts, updates or deletes each entry
 * according to its flags and row id, assigning fresh ranks. It then deletes any row from DATA_SET
 * that the caller dropped, and makes the stored set the new DATA_SET. Set membership uses
 * UserLocationEntry.equals, which compares only the zipcode row id.
 */
package com.zendatro.weathercastermini.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.util.Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class LocationTable {
	public static final boolean SPEW = true;
	public static final String TAG = LocationTable.class.getName();
	
	public static final String TABLE_NAME = "user_locations";
	
	public static final String COL_ROWID = "rowid";
	public static final String COL_RANKING = "ranking";
	public static final String COL_TITLE = "title";
	public static final String COL_ZIPCODE_ROWID = "zipcode_rowid";
	public static final String COL_MAP_VIEW_PREFERENCE = "map_view_preference";
	
	public static final String[] PROJECTION =
		new String[] {
			COL_ROWID,
			COL_RANKING,
			COL_TITLE,
			COL_ZIPCODE_ROWID,
			COL_MAP_VIEW_PREFERENCE,
		};
	
	/**
	 * The rowid column is an autoincrement primary key, so deleted row ids are not handed out
	 * again.
	 */
	private static final String CREATE_TABLE =
			"CREATE TABLE " + TABLE_NAME + " ( " +
			COL_ROWID + " integer primary key autoincrement, " + 
			COL_RANKING + " integer, " + 
			COL_TITLE + " text, " + 
			COL_ZIPCODE_ROWID + " long, " +
			COL_MAP_VIEW_PREFERENCE + " text " +
			"); ";   
	
	/**
	 * Drops and recreates the table inside one transaction. If the DROP throws, the transaction is
	 * not marked successful and endTransaction rolls it back. onCreate catches its own errors, so
	 * a failed CREATE still commits the drop.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Debug.Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion  + ", which will destroy all old data");
        db.beginTransaction();
        try {
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
			db.setTransactionSuccessful();
        } catch(SQLException sqe) {
            Debug.Log.e(TAG, "Error while attempting to upgrade:" + TABLE_NAME + " response:" + sqe.getMessage());
            sqe.printStackTrace();
        } finally{
            db.endTransaction();
        }
    }

    public static void onCreate(SQLiteDatabase db) {
        try {
        	db.execSQL(CREATE_TABLE);
		} catch(SQLException sqe) {
		    Debug.Log.e(TAG, "Error while attempting to create:" + TABLE_NAME + " response:" + sqe.getMessage());
		    sqe.printStackTrace();
		}
    }
    
    /**
     * Entries as last loaded or stored. storeUserLocationPrefs uses it to find rows the caller
     * removed. It is null until the first load and keeps insertion order.
     */
    private static Set<UserLocationEntry> DATA_SET = null;
    
    public static List<UserLocationEntry> getUserLocationPrefs(BeloApplication app) {
    	// The set is created even when app is null; a null app yields an empty list.
    	if(null == DATA_SET) { DATA_SET = new LinkedHashSet<UserLocationEntry>(); }
    	List<UserLocationEntry> results = new ArrayList<UserLocationEntry>();
    	if(null != app) {
    		com.zendatro.weathercastermini.db.DatabaseHelper helper = app.getDatabaseHelper();
    		UserLocationEntry toAdd = null;
    		
    		SQLiteDatabase db = helper.getReadableDatabase();
    		
    		// Rows come back in ascending ranking order, which becomes the order of the returned
    		// list and of DATA_SET.
    		String query = String.format("SELECT " + COL_ROWID + ", * FROM %s ORDER BY %s ASC", 
    				TABLE_NAME, COL_RANKING);

    		Cursor cursor = db.rawQuery(query, null);
    	
    		// Each row becomes an entry flagged FLAG_ROW_NONE. Two rows with the same zipcode both
    		// reach results, but only the first enters DATA_SET, because the set compares
    		// zipcodes.
    		while(cursor.moveToNext()) {
    			// Create object, store row ID
    			toAdd = new UserLocationEntry(
    	    			cursor.getLong(cursor.getColumnIndex( COL_ROWID )),
    					cursor.getString(cursor.getColumnIndex( COL_TITLE )),
    					cursor.getLong(cursor.getColumnIndex( COL_ZIPCODE_ROWID )));
    			// Add to as-loaded data set
    			DATA_SET.add(toAdd);
    			// Return to caller
    			results.add(toAdd);
    		}
    		
    		if(null != cursor && !cursor.isClosed()) { cursor.close(); }
    	}
    	return results;
    }
    
    /**
     * Returns -1 if app or toStore is null, otherwise 0 whatever the individual database calls
     * return.
     */
    public static int storeUserLocationPrefs(BeloApplication app, List<UserLocationEntry> toStore) {
    	int result = -1;
    	if(null == app || null == toStore) {
    		// pass
    	} else {
    		result = 0;
    		DatabaseHelper helper = app.getDatabaseHelper();
    		helper.getWritableDatabase();
    		
    		// Copying into a LinkedHashSet keeps list order but drops later entries with a zipcode
    		// already seen. For example, [A(zip 5), B(zip 7), C(zip 5)] becomes [A, B], and C is
    		// never written.
    		Set<UserLocationEntry> storeData = new LinkedHashSet<UserLocationEntry>(toStore);

    		// Ranks are handed out only to entries that are kept, so they run 0, 1, 2… without
    		// gaps. For example, [X new, Y deleted, Z existing] gives X rank 0 (inserted), deletes
    		// Y, and gives Z rank 1 (updated).
    		int rank = 0;
    		Iterator<UserLocationEntry> iter = storeData.iterator();
    		UserLocationEntry item = null;
    		while(iter.hasNext()) {
    			item = iter.next(); 			
    			Debug.Log.d(TAG, "Storing UserLocationData title:" + item.mCityName + " zipcodeRowid:" + item.mZipcodeRowId);
    			// Deletion needs both the DEL flag and a real row id.
    			if(UserLocationEntry.FLAG_ROW_DEL == item.mFlags && UserLocationEntry.INVALID_ROW_ID != item.mMenuRowId) {
    				deleteUserLocationEntry(app, item);
    				
    			} else if(UserLocationEntry.FLAG_ROW_NEW == item.mFlags && UserLocationEntry.INVALID_ROW_ID == item.mMenuRowId) {
    				item.mRank = rank++;
    				// Insertion needs the NEW flag and no row id yet. The returned id is stored
    				// back so later updates can find the row.
    				item.mMenuRowId = insertUserLocationEntry(app, item);
    			} else {
    				// Every other entry is rewritten in place by its row id.
    				item.mRank = rank++;
    				updateUserLocationEntry(app, item);
    			}
    			// Clear Flag
    			item.mFlags = UserLocationEntry.FLAG_ROW_NONE;
    		}

    		// Handle data which existed in DATA_SET, but not in toStore data set
    		for(UserLocationEntry data : DATA_SET) {
    			// An old entry that matches no stored entry by zipcode is deleted by its own row
    			// id.
    			if(!storeData.contains(data)) {
    				deleteUserLocationEntry(app, data);
    			}
    		}
    		
    		// replace as-loaded set with stored data
    		DATA_SET = storeData;
    	}
    	return result;
    }
   
	/**
	 * Writes title, zipcode row id and rank, and returns the new row id. It returns INVALID_ROW_ID
	 * (-1) for null arguments; SQLiteDatabase.insert also returns -1 on error. The result is
	 * copied into the entry's mMenuRowId.
	 */
	public static long insertUserLocationEntry(BeloApplication app, UserLocationEntry toInsert) {
		long result = UserLocationEntry.INVALID_ROW_ID;
		if(null == app || null == toInsert) {
			// pass
		} else {
			com.zendatro.weathercastermini.db.DatabaseHelper helper = app.getDatabaseHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(COL_TITLE, toInsert.mCityName);
			values.put(COL_ZIPCODE_ROWID, toInsert.mZipcodeRowId);
			values.put(COL_RANKING, toInsert.mRank);
						
			result = db.insert(TABLE_NAME, null, values);
			if(0 == result) {
				Debug.Log.w(TAG, "updateUserLocationEntry(), no rows affected!");
			}
			
			toInsert.mMenuRowId = result;
		}
		return result;
	}
	
	/**
	 * Rewrites title, zipcode row id and rank on the row whose rowid equals the entry's menu row
	 * id. Returns the number of rows changed, or -1 for null arguments.
	 */
	public static int updateUserLocationEntry(BeloApplication app, UserLocationEntry toUpdate) {
		int result = -1;
		if(null == app || null == toUpdate) {
			// pass
		} else {
		
			com.zendatro.weathercastermini.db.DatabaseHelper helper = app.getDatabaseHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(COL_TITLE, toUpdate.mCityName);
			values.put(COL_ZIPCODE_ROWID, toUpdate.mZipcodeRowId);
			values.put(COL_RANKING, toUpdate.mRank);
						
			String where = COL_ROWID + "=" + toUpdate.getMenuRowId();			
						
			result = db.update(TABLE_NAME, values, where, null);
			if(0 == result) {
				Debug.Log.w(TAG, "updateUserLocationEntry(), no rows affected!");
			}
		}
		return result;
	}
	
	/**
	 * Deletes the row matching the entry's menu row id. Returns the number of rows removed, or -1
	 * for null arguments.
	 */
	public static int deleteUserLocationEntry(BeloApplication app, UserLocationEntry toDelete) {
		int result = -1;
		if(null == app || null == toDelete) {
			// pass
		} else {
			com.zendatro.weathercastermini.db.DatabaseHelper helper = app.getDatabaseHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(COL_TITLE, toDelete.getCityName());
			values.put(COL_ZIPCODE_ROWID, toDelete.getZipcodeRowid());
						
			String where = COL_ROWID + "=" + toDelete.getMenuRowId();			
						
			result = db.delete(TABLE_NAME, where, null);
			if(0 == result) {
				Debug.Log.w(TAG, "deleteUserLocationEntry(), no rows affected!");
			}
		}
		return result;
	}
	
	/**
	 * Passing a null where clause deletes every row and returns how many were removed. Unlike the
	 * other helpers, app must be non-null. DATA_SET is left as it was.
	 */
	public static long clearUserLocationEntries(BeloApplication app) {
		long result = 0;
		DatabaseHelper helper = app.getDatabaseHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		
		result = db.delete(TABLE_NAME, null, null);

		return result;
	}
	
	/**
	 * Only static members are used, so no instances are made.
	 */
	private LocationTable() {/* pass */}
}
