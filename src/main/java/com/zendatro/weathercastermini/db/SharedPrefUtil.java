/*
 * Stores the current wall-clock time in milliseconds under one key in the default
 * SharedPreferences, and reads it back as null when no positive value is stored.
 */
package com.zendatro.weathercastermini.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class SharedPrefUtil {
	
	public static final String SHARED_PREFS_KEY_LOADER_START_TIME = "SHARED_PREFS_KEY_LOADER_START_TIME";
	
	public static void markSplashLoaderStartTime(Context ctx) {
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		
		Calendar now = Calendar.getInstance();
		
		ed.putLong(SHARED_PREFS_KEY_LOADER_START_TIME, now.getTime().getTime());
		// apply() updates the in-memory preferences at once and writes to disk in the background.
		ed.apply();
	}
	
	public static Long getSplashLoaderStartTime(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		final int noStartTime = -999;
		Long startTime = Long.valueOf(prefs.getLong(SHARED_PREFS_KEY_LOADER_START_TIME, noStartTime));
		
		// A missing key gives the -999 default, so it returns null.
		return (startTime >0) ? startTime : null;
	}
}
