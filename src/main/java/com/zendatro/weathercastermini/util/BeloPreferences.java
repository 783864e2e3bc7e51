package com.zendatro.weathercastermini.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Name: <code>BeloPreferences</code>
 *	Description: Wraps Android SharedPreferences reading and writing operations
 */
public class BeloPreferences {

	private static BeloPreferences mInstance = null;
	public static final String	TAG = BeloPreferences.class.getName();

	/**
	 * <code>getInstance()</code>
	 *	This is a classic singleton.
	 *	@return <code>BeloPreferences</code> wrapper for Android SharedPreferences object
	 */
	public static BeloPreferences getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BeloPreferences(context);
		}
		return mInstance;
	}

	private Context m_context;

	private SharedPreferences m_prefs;

	public static final String PREF_KEY_PID = "PREF_KEY_PID";
	public static final String PREF_KEY_CID = "PREF_KEY_CID";
	public static final String PREF_KEY_IS_STATION_SET = "PREF_KEY_IS_STATION_SET";
	public static final String PREF_KEY_GPS_HOME_SET = "PREF_KEY_GPS_HOME_SET";
	public static final String PREF_KEY_GPS_SEARCH_DISTANCE_MI = "PREF_KEY_GPS_SEARCH_DISTANCE_MI";
	public static final String PREF_KEY_LOCATION_PERMISSION_SET = "PREF_KEY_LOCATION_PERMISSION_SET";
	public static final String PREF_KEY_LOCATION_MIN_TIME = "PREF_KEY_LOCATION_MIN_TIME";
	public static final String PREF_KEY_LOCATION_MIN_DIST = "PREF_KEY_LOCATION_MIN_DIST";
	public static final String PREF_KEY_LOCATION_UPDATES_REQUIRED = "PREF_KEY_LOCATION_UPDATES_REQUIRED";
	public static final String PREF_KEY_LOCATION_UPDATES_ACTIVE = "PREF_KEY_LOCATION_UPDATES_ACTIVE";
	
	public static final String PREF_KEY_APP_FOREGROUND = "PREF_KEY_APP_FOREGROUND";
	public static final String PREF_KEY_STATION_NAME = "PREF_KEY_STATION_NAME";
	public static final String PREF_KEY_STATION_CITY_URL = "PREF_KEY_STATION_CITY_URL";
	public static final String PREF_KEY_STATION_SPONSOR_URL = "PREF_KEY_STATION_SPONSOR_URL";
	public static final String PREF_KEY_STATION_SPONSOR_SYND = "PREF_KEY_STATION_SPONSOR_SYND";
	public static final String PREF_KEY_STATION_LOGO_URL = "PREF_KEY_STATION_LOGO_URL";
	public static final String PREF_KEY_STATION_LOADER_URL = "PREF_KEY_STATION_LOADER";
	public static final String PREF_KEY_STATION_SPONSOR_EXP_MS_UTC = "PREF_KEY_STATION_SPONSOR_EXP";
	public static final String PREF_KEY_DISPLAY_IS_FARENHEIT = "PREF_KEY_DISPLAY_IS_FARENHEIT";
	public static final String PREF_KEY_STATION_LAST_MOD = "PREF_KEY_STATION_LAST_MOD";
	public static final String PREF_KEY_LOADER_SCREEN_DISPLAY_MS = "PREF_KEY_DEFAULT_LOADER_SCREEN_DISPLAY_MS";
	public static final String PREF_KEY_DEFAULT_OPACITY = "PREF_KEY_DEFAULT_OPACITY";
	public static final String PREF_KEY_FEED_UPDATE_TIMER_ENABLED = "PREF_KEY_ENABLE_FEED_UPDATE_TIMER";
	public static final String PREF_KEY_FEED_UPDATE_PERIOD = "PREF_KEY_FEED_UPDATE_PERIOD_HOME";
	public static final String PREF_KEY_PAUSE_TIME = "PREF_KEY_PAUSE_TIME";
	public static final String PREF_KEY_ALERTS_ENABLED = "PREF_KEY_ALERTS_ENABLED";
	public static final String PREF_KEY_MAX_FEED_AGE = "PREF_KEY_MAX_FEED_AGE";

	public static final String PREF_KEY_FIRST_LOCATION_ADDED = "PREF_KEY_FIRST_LOCATION_ADDED";
	public static final String PREF_KEY_SECOND_LOCATION_ADDED = "PREF_KEY_SECOND_LOCATION_ADDED";
	public static final String PREF_KEY_THIRD_LOCATION_ADDED = "PREF_KEY_THIRD_LOCATION_ADDED";
	public static final String PREF_KEY_FIVE_LOCATIONS_ADDED = "PREF_KEY_FIVE_LOCATIONS_ADDED";
	public static final String PREF_KEY_IS_LOGGED_IN_TWITTER = "PREF_KEY_IS_LOGGED_IN_TWITTER";
	public static final String PREF_KEY_IS_LOGGED_IN_FACEBOOK = "PREF_KEY_IS_LOGGED_IN_FACEBOOK";
	public static final String PREF_KEY_PHOTO_TWITTER_SELECTED = "PREF_KEY_PHOTO_TWITTER_SELECTED";
	public static final String PREF_KEY_PHOTO_FACEBOOK_SELECTED = "PREF_KEY_PHOTO_FACEBOOK_SELECTED";
	public static final String PREF_KEY_PHOTO_FILE_PATH = "PREF_KEY_PHOTO_FILE_PATH";
	public static final String PREF_KEY_TWITTER_SHARE_IMAGE_FILEPATH = "PREF_KEY_TWITTER_SHARE_IMAGE_FILEPATH";
	public static final String PREF_KEY_FACEBOOK_SHARE_IMAGE_FILEPATH = "PREF_KEY_FACEBOOK_SHARE_IMAGE_FILEPATH";
	public static final String PREF_KEY_FACEBOOK_SHARE_LINK_TEXT = "PREF_KEY_FACEBOOK_SHARE_LINK_TEXT";
	public static final String PREF_KEY_WDT_OVERRIDE_CODE = "WDT_OVERRIDE_CODE";

	public static final String PREFS_KEY_LOCATION_OFF = "TURN_OFF_ANNOYING_DIALOG";
	

	/*
	 * Stores the override code; the station name is currently not used.
	 */
	public static void putOverrideCode(String stationName, String code, BeloPreferences prefs) {
		prefs.putStringPref(PREF_KEY_WDT_OVERRIDE_CODE, code);
	}
	
	/*
	 * Reads the override code; the station name is currently not used.
	 */
	public static String getOverrideCode(String stationName, BeloPreferences prefs) {
		return prefs.getStringPref(PREF_KEY_WDT_OVERRIDE_CODE, null);
	}
	
	/**
	 * Constructor
	 */
	private BeloPreferences () {
		m_context = null;
		m_prefs = null;
	}
	
	/**
	 * Constructor
	 * @param appContext
	 */
	private BeloPreferences(Context appContext) {
		m_context = appContext;
		m_prefs = m_context.getSharedPreferences("weathercaster.preferences", Context.MODE_PRIVATE);
	}

	/**
	 * <code>clearAll()</code>
	 *	Clears all set key-value pairs from the underlying SharedPreferences key-value pairs storage.
	 */
	public synchronized void clearAll() {
		SharedPreferences.Editor editor = m_prefs.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * <code>containsKey()</code>
	 *	Checks to see if the underlying SharedPreferences instance contains a known key.
	 *	@return <code> true </code> if preferences contain the specified key,
	 *			<code> false </code> if specified key is not found
	 */
	public synchronized Boolean containsKey(String key) {
		return m_prefs.contains(key);
	}

	/**
	 * <code>getAll()</code>
	 *	Returns all known key-value pairs.
	 *	@return the currently known set of name-value pairs for this preferences instance
	 */
	public synchronized Map<String, ?> getAll() {

		Map<String, ?> allPrefs = null;
		try {
			allPrefs = m_prefs.getAll();
		} catch (NullPointerException npe){
			Debug.Log.e(TAG, "NullPointerException attempting to read all key-value pairs", npe);
		}
		return allPrefs;
	}

	/**
	 * <code>getBooleanPref</code>
	 *	Attempts to read a Boolean value from the preferences instance
	 *	based on a known key.
	 *	@param key - the value of the target preference key
	 *	@param defaultValue - the value to return if key is not found; will not be stored in preferences automatically
	 *	@return the value of the preference key requested (or defaultValue)
	 */
	public synchronized boolean getBooleanPref(String key, boolean defaultValue) {

		boolean outputDefaultValue = defaultValue;
		try {
			outputDefaultValue = m_prefs.getBoolean(key, defaultValue);
		} catch (ClassCastException cce) {
			Debug.Log.e(TAG, "ClassCastException attempting to read Boolean: " + key + " from shared preferences: " + cce.getCause(), cce);
		}
		return outputDefaultValue;
	}

	/**
	 * <code>getFloatPref</code>
	 *	Attempts to read a Float value from the preferences instance
	 *	based on a known key.
	 *	@param key - the value of the target preference key
	 *	@param defaultValue - the value to return if key is not found; will not be stored in preferences automatically
	 *	@return the value of the preference key requested (or defaultValue)
	 */
	public synchronized Float getFloatPref(String key, Float defaultValue) {

		Float outputDefaultValue = defaultValue;
		try {
			outputDefaultValue = m_prefs.getFloat(key, defaultValue);
		} catch (ClassCastException cce) {
			Debug.Log.e(TAG, "ClassCastException attempting to read Float: " + key + " from shared preferences: " + cce.getCause(), cce);
		}
		return outputDefaultValue;
	}

	/**
	 * <code>getIntPref</code>
	 *	Attempts to read an Integer value from the preferences instance
	 *	based on a known key.
	 *	@param key - the value of the target preference key
	 *	@param defaultValue - the value to return if key is not found; will not be stored in preferences automatically
	 *	@return the value of the preference key requested (or defaultValue)
	 */
	public synchronized Integer getIntPref(String key, Integer defaultValue) {

		Integer outputDefaultValue = defaultValue;
		try {
			outputDefaultValue = m_prefs.getInt(key, defaultValue);
		} catch (ClassCastException cce) {
			Debug.Log.e(TAG, "ClassCastException attempting to read Integer: " + key + " from shared preferences: " + cce.getCause(), cce);
		}
		return outputDefaultValue;
	}

	/**
	 * <code>getLongPref</code>
	 *	Attempts to read a Long value from the preferences instance
	 *	based on a known key.
	 *	@param key - the value of the target preference key
	 *	@param defaultValue - the value to return if key is not found; will not be stored in preferences automatically
	 *	@return the value of the preference key requested (or defaultValue)
	 */
	public synchronized Long getLongPref(String key, Long defaultValue) {

		Long outputDefaultValue = defaultValue;
		try {
			outputDefaultValue = m_prefs.getLong(key, defaultValue);
		} catch (ClassCastException cce) {
			Debug.Log.e(TAG, "ClassCastException attempting to read Long: " + key + " from shared preferences: " + cce.getCause(), cce);
		}
		return outputDefaultValue;
	}

	/**
	 * <code>getStringPref</code>
	 *	Attempts to read a String value from the preferences instance
	 *	based on a known key.
	 *	@param key - the value of the target preference key
	 *	@param defaultValue - the value to return if key is not found; will not be stored in preferences automatically
	 *	@return the value of the preference key requested (or defaultValue)
	 */
	public synchronized String getStringPref(String key, String defaultValue) {

		String outputDefaultValue = defaultValue;
		try {
			outputDefaultValue = m_prefs.getString(key, defaultValue);
		} catch (ClassCastException cce) {
			Debug.Log.e(TAG, "ClassCastException attempting to read String: " + key + " from shared preferences: " + cce.getCause(), cce);
		}
		return outputDefaultValue;
	}

	/**
	 * <code>putBooleanPref</code>
	 *	Sets a Boolean preference in the underlying SharedPreferences instance.
	 *	@param key - the identifer and retrieval key for the new preference
	 *	@param newValue - the new boolean value to set for key
	 */
	public synchronized void putBooleanPref(String key, boolean newValue) {
		SharedPreferences.Editor editor = m_prefs.edit();
		editor.putBoolean(key, newValue);
		editor.commit();
	}

	/**
	 * <code>putFloatPref</code>
	 *	Sets a Float preference in the underlying SharedPreferences instance.
	 *	@param key - the identifer and retrieval key for the new preference
	 *	@param newValue - the new float value to set for key
	 */
	public synchronized void putFloatPref(String key, Float newValue) {
		SharedPreferences.Editor editor = m_prefs.edit();
		editor.putFloat(key, newValue);
		editor.commit();
	}

	/**
	 * <code>putIntPref</code>
	 *	Sets a Integer preference in the underlying SharedPreferences instance.
	 *	@param key - the identifer and retrieval key for the new preference
	 *	@param newValue - the new integer value to set for key
	 */
	public synchronized void putIntPref(String key, Integer newValue) {
		SharedPreferences.Editor editor = m_prefs.edit();
		editor.putInt(key, newValue);
		editor.commit();
	}

	/**
	 * <code>putLongPref</code>
	 *	Sets a Long preference in the underlying SharedPreferences instance.
	 *	@param key - the identifer and retrieval key for the new preference
	 *	@param newValue - the new long value to set for key
	 */
	public synchronized void putLongPref(String key, Long newValue) {
		SharedPreferences.Editor editor = m_prefs.edit();
		editor.putLong(key, newValue);
		editor.commit();
	}

	/**
	 * <code>putStringPref</code>
	 *	Sets a String preference in the underlying SharedPreferences instance.
	 *	@param key - the identifer and retrieval key for the new preference
	 *	@param newValue - the new String value to set for key
	 */
	public synchronized void putStringPref(String key, String newValue) {
		SharedPreferences.Editor editor = m_prefs.edit();
		editor.putString(key, newValue);
		editor.commit();
	}

	/**
	 *  <code>registerOnSharedPreferenceChangeListener</code>
	 *		See identical method on Android SharedPreferences object for information.
	 * @param listener
	 */
	public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		m_prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * <code>removeKey()</code>
	 *	Removes a key-value pair from the underlying SharedPreferences key-value pairs storage.
	 *	@param key - the key of the preference to remove
	 */
	public synchronized void removeKey(String key) {
		SharedPreferences.Editor editor = m_prefs.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * <code>terminate()</code>
	 *	Prepares the Preferences object for destruction. Logs shutdown message
	 *	for debug purposes.
	 */
	public synchronized void terminate() {
		Debug.Log.d(TAG, "BeloPreferences.terminate()");
	}

	/**
	 *  <code>unregisterOnSharedPreferenceChangeListener</code>
	 *		See identical method on Android SharedPreferences object for information.
	 * @param listener
	 */
	public void unregisterOnSharedPreferenceChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {

		m_prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}
}
