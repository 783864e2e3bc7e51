/*
 * Holds one saved location: its row id in the user_locations table, menu rank, status flag,
 * display title, zipcode row id, map view preference and GPS flag. The constructors for new
 * entries set INVALID_ROW_ID and FLAG_ROW_NEW, while the row-loading constructor sets a real id
 * and FLAG_ROW_NONE. LocationTable.storeUserLocationPrefs uses these to choose insert, update or
 * delete. Equality and hash depend only on the zipcode row id. Parcelling goes through a Bundle
 * built by writeBundle and read back by the private Bundle constructor; mRank is not part of that
 * Bundle.
 */
package com.zendatro.weathercastermini.db;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zendatro.weathercastermini.feeds.DBLocationData;
import com.zendatro.weathercastermini.util.StringUtils;

public class UserLocationEntry implements Parcelable {
	
	protected static final String USER_MENU_RANK 	= "menuRanking";
	protected static final String FLAG_KEY 			= "flags";
	protected static final String CITY_NAME 		= "cityName";
	protected static final String MAP_VIEW_PREF 	= "mapViewPref";
	protected static final String DB_PK_ROWID 		= "zipcodeRowId";
	protected static final String GPS_PROVIDED		= "gpsProvided";
	
	/**
	 * -1 is also the value SQLiteDatabase.insert returns on error.
	 */
	public static final long INVALID_ROW_ID 		= -1;	
	public static final int INVALID_RANK			= -1;	
	
	/**
	 * The flags mark what the next store should do: FLAG_ROW_NONE means no change, FLAG_ROW_NEW
	 * means insert, FLAG_ROW_DEL means delete.
	 */
	public static final int FLAG_ROW_NONE 			= 0;
	public static final int FLAG_ROW_NEW 			= -1;
	public static final int FLAG_ROW_DEL 			= -2;
	
	protected long mMenuRowId;
	protected int mRank;
	protected int mFlags;
	protected String mCityName;
	protected String mMapViewPref;
	public long mZipcodeRowId;
	protected boolean mIsGpsProvided;

	public static UserLocationEntry fromBundle(Bundle bundle) {
		return new UserLocationEntry(bundle);
	}
	
	/**
	 * Reads back the keys that writeBundle writes. mRank is not among them, so it stays 0. A
	 * missing key gives Bundle's default of 0, null or false.
	 */
	private UserLocationEntry(Bundle bundle) {
		mMenuRowId			= bundle.getLong(USER_MENU_RANK);
		mFlags 				= bundle.getInt(FLAG_KEY);
		mCityName 			= bundle.getString(CITY_NAME);
		mMapViewPref 		= bundle.getString(MAP_VIEW_PREF);
		mZipcodeRowId 		= bundle.getLong(DB_PK_ROWID);
		mIsGpsProvided		= bundle.getBoolean(GPS_PROVIDED);
	}
	
	public UserLocationEntry(DBLocationData dbRow) {
		mMenuRowId 			= INVALID_ROW_ID;
		mFlags 				= FLAG_ROW_NEW;
		// The title joins city and state, so city Austin with state TX becomes "Austin, TX". The
		// row id attribute is parsed as a long, with -1 passed as the default.
		mCityName 			= dbRow.getAttribute(DBLocationData.KEY_ATTR_CITY) +", "+ dbRow.getAttribute(DBLocationData.KEY_ATTR_STATE);
		mZipcodeRowId 		= StringUtils.parseWithDefault(dbRow.getAttribute(DBLocationData.KEY_ATTR_ROWID), Long.valueOf(-1l)).longValue();
	}

	public UserLocationEntry(String title, long zipcodeRowid) {
		mMenuRowId 			= INVALID_ROW_ID;
		mFlags 				= FLAG_ROW_NEW;	
		mCityName = title;
		mZipcodeRowId = zipcodeRowid;
	}
	
	/**
	 * Used for rows read from the table. The entry already has an id and is marked unchanged.
	 */
	public UserLocationEntry(long rowId, String title, long zipcodeRowId) {
		mMenuRowId 			= rowId;
		mFlags 				= FLAG_ROW_NONE;
		mCityName 			= title;
		mZipcodeRowId 		= zipcodeRowId;
	}
	
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		// isInstance accepts this runtime class or a subclass of it. Two entries with different
		// menu rows but the same zipcode row id count as equal.
		if(null != object && getClass().isInstance(object)) {
			UserLocationEntry entry = (UserLocationEntry) object;
			result = (entry.mZipcodeRowId == mZipcodeRowId);
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// Casts the long id down to an int. Entries that are equal share an id, so they always
		// share a hash.
		return (int) mZipcodeRowId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole entry travels as one Bundle; CREATOR reads it back with readBundle.
		dest.writeBundle(writeBundle());
	}
	
    public static final Parcelable.Creator<UserLocationEntry> CREATOR = new Parcelable.Creator<UserLocationEntry>() {
        public UserLocationEntry createFromParcel(Parcel in) {
            return new UserLocationEntry(in.readBundle());
        }

        public UserLocationEntry[] newArray(int size) {
        	return new UserLocationEntry[size];
        }
    };

	public String getCityName() {
		return mCityName;
	}

	public int getFlags() {
		return mFlags;
	}

	public long getMenuRowId() {
		return mMenuRowId;
	}

	public long getZipcodeRowid() {
		return mZipcodeRowId;
	}
	
	public boolean isGpsProvided() {
		return mIsGpsProvided;
	}
	
	public void setCityName(String cityName) {
		mCityName = cityName;
	}

	public void setFlags(int flags) {
		mFlags = flags;
	}

	public void setGpsProvided(boolean gpsProvided) {
		this.mIsGpsProvided = gpsProvided;
	}

	public void setZipcodeRowId(long zipcodeRowid) {
		this.mZipcodeRowId = zipcodeRowid;
	}
	
	/**
	 * Puts in every field except mRank. The row id is stored under the USER_MENU_RANK key, which
	 * is the key the Bundle constructor reads it from.
	 */
	public Bundle writeBundle() {
        // Serialize
        Bundle bundle = new Bundle();
        bundle.putLong(USER_MENU_RANK, mMenuRowId);
        bundle.putInt(FLAG_KEY, mFlags);
        bundle.putString(CITY_NAME, mCityName);
        bundle.putLong(DB_PK_ROWID, mZipcodeRowId);
        bundle.putString(MAP_VIEW_PREF, mMapViewPref);
        bundle.putBoolean(GPS_PROVIDED, mIsGpsProvided);

        return bundle;
	}

}
