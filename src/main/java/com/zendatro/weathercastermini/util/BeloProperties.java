package com.zendatro.weathercastermini.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Name: 	<code>BeloProperties</code>
 * 
 * Description: Implements a Singleton interface to some kind of app-wide variable/property store.
 *	
 */
public class BeloProperties extends Properties {

	public static final String TAG = BeloProperties.class.getName();

	private static final long serialVersionUID = 1L;

	public static final String PROPS_PROPFILE_DATE = "PROPS_PROPFILE_DATE";
	public static final String PROPS_PROPFILE_VER = "PROPS_PROPFILE_VER";
	public static final String PROPS_PROPFILE_LOADED = "PROPS_PROPFILE_LOADED";
	public static final String PROPS_STARTUP_COMPLETE = "PROPS_STARTUP_COMPLETE";
	public static final String PROPS_ACRA_REPORTING_ENABLED = "PROPS_ACRA_REPORTING_ENABLED";
	/**
	 * The key text differs from the constant name, so the properties file must use
	 * "PROPS_SPLASH_SCREEN_DELAY_TIME".
	 */
	public static final String PROPS_LOADER_SCREEN_DISPLAY_MS = "PROPS_SPLASH_SCREEN_DELAY_TIME";
	public static final String PROPS_FEED_UPDATE_PERIOD = "PROPS_FEED_UPDATE_PERIOD";
	public static final String PROPS_BRANDING_UPDATE_DELAY_INITIAL = "PROPS_BRANDING_UPDATE_DELAY_INITIAL";
	public static final String PROPS_DATABASE_NAME = "PROPS_DATABASE_NAME";
	public static final String PROPS_DATABASE_ASSET = "PROPS_DATABASE_ASSET";
	public static final String PROPS_DATABASE_VERSION = "PROPS_DATABASE_VERSION";
	public static final String PROPS_HTTP_PROXY_ENABLED = "PROPS_HTTP_PROXY_ENABLED";
	public static final String PROPS_HTTP_PROXY_IPADDR = "PROPS_HTTP_PROXY_IPADDR";
	public static final String PROPS_HTTP_PROXY_PORT = "PROPS_HTTP_PROXY_PORT";
	public static final String PROPS_ALWAYS_SHOW_SPLASH = "PROPS_ALWAYS_SHOW_SPLASH";
	public static final String PROPS_SHOW_FEED_CHECKS = "PROPS_SHOW_FEED_CHECKS";
	public static final String PROPS_SHOW_LOCATION_STREAM = "PROPS_SHOW_LOCATION_STREAM";

	public static final String PROPS_FEED_WATCHES_DISABLED = "PROPS_FEED_WATCHES_DISABLED";
	public static final String PROPS_FEED_CURRENT_WEATHER_DISABLED = "PROPS_FEED_CURRENT_WEATHER_DISABLED";
	public static final String PROPS_FEED_HOURLY_DISABLED = "PROPS_FEED_HOURLY_DISABLED";
	public static final String PROPS_FEED_MEGA_DISABLED = "PROPS_FEED_MEGA_DISABLED";
	public static final String PROPS_FEED_WORLD_DISABLED = "PROPS_FEED_WORLD_DISABLED";
	public static final String PROPS_FEED_AIRQUALITY_DISABLED = "PROPS_FEED_AIRQUALITY_DISABLED";
	public static final String PROPS_FEED_DARKSKY_DISABLED = "PROPS_FEED_DARKSKY_DISABLED";
	public static final String PROPS_FEED_PRECIP_DISABLED = "PROPS_FEED_PRECIP_DISABLED";

	/* make this private per singleton design */
	private static BeloProperties mInstance = null;

	/**
	 * <code>getInstance</code>
	 *		Implements the Singleton design pattern. Callers must pass in a reference to
	 *		the application context so as to gain access to the BeloProperties file.
	 * 
	 *	@param	context - the Android <code>Context</code> object, used to access the application's shared
	 *				static file resources and other immutables.
	 * @return	- the previously instantiated <code>BeloProperties</code> object, or a new one that must load
	 *				the specified properties file.
	 */
	public static BeloProperties getInstance(Context context) {
		if (mInstance == null) {
			// Only the first call's context is used and kept for the life of the process; later
			// calls ignore their argument and return the same instance.
			mInstance = new BeloProperties(context);
		}
		return mInstance;
	}

	/* The application context this object was constructed in */
	private final Context mContext;

	/**
	 * Constructor
	 */
	private BeloProperties() {
		// Leaves the store empty: loadProperties() is not run.
		mContext = null;
	}

	/**
	 * Constructor
	 * 
	 *	@param	context - the Android <code>Context</code> object, used to access the application's shared
	 *				static file resources and other immutables.
	 */
	private BeloProperties(Context context) {
		mContext = context;
		loadProperties();
	}

	/**
	 * <code>loadProperties()</code>
	 * 
	 * Description: Loads all properties from the "/assets/weathercaster.properties" file into this
	 *		properties object.
	 */
	private void loadProperties() {

		final String PROPFILE_PATH = "weathercaster.properties";
		// The stream is closed by try-with-resources whether load succeeds or throws; a missing
		// asset surfaces as an IOException here, and the store is then left empty.
		try (InputStream inStream = mContext.getAssets().open(PROPFILE_PATH)) {
			load(inStream);
			// The marker is written only after load returns, so loadSuccessful() reports true only
			// for a completed read; it also replaces any value the file gave this key.
			put(PROPS_PROPFILE_LOADED, Boolean.TRUE.toString());
		} catch (IOException ioe) {
			Debug.Log.e(TAG, "Failed to load property file, encounter IOException, cause: " + ioe.getCause(), ioe);
		}
	}

	/**
	 * <code>getBooleanProp()</code>
	 * 
	 *	@param	key			- the key associated with the value you want returned
	 *	@param	defaultValue	- the value to use if the requested property is not currently set
	 *	@return 	Boolean - the parsed property value, or the parsed defaultValue if key not found.
	 */
	public synchronized Boolean getBooleanProp(String key, Boolean defaultValue) {
		// A null defaultValue becomes the text "null", and parseBoolean gives false for it and for
		// anything other than "true" in any letter case.
		String result = getProperty(key, String.valueOf(defaultValue));
		return Boolean.parseBoolean(result);
	}

	/**
	 * <code>getDoubleProp()</code>
	 * 
	 *	@param	key			- the key associated with the value you want returned
	 *	@param	defaultValue	- the value to use if the requested property is not currently set
	 *	@return 	Double - the property value, or defaultValue if the value cannot be parsed.
	 */
	public synchronized Double getDoubleProp(String key, Double defaultValue) {
		// Preset to defaultValue so a stored value that fails to parse, such as "abc", falls back
		// to it after the exception is logged.
		Double dOut = defaultValue;
		try {
			// A null defaultValue becomes the text "null", which fails to parse, so a missing key
			// still returns null via the catch.
			String result = getProperty(key, String.valueOf(defaultValue));
			if (null != result) {
				dOut = Double.parseDouble(result);
			} else {
				dOut = null;
			}
		} catch (NumberFormatException nfe) {
			Debug.Log.e(TAG, "getDoubleProp() resulted in NumberFormatException! Check your formatting: " + nfe.getCause(), nfe);
		}
		return dOut;
	}

	/**
	 * <code>getFloatProp()</code>
	 * 
	 *	@param	key			- the key associated with the value you want returned
	 *	@param	defaultValue	- the value to use if the requested property is not currently set
	 *	@return 	Float - the property value, or defaultValue if the value cannot be parsed.
	 */
	public synchronized Float getFloatProp(String key, Float defaultValue) {
		Float fOut = defaultValue;
		try {
			String result = getProperty(key, String.valueOf(defaultValue));
			if (null != result) {
				fOut = Float.parseFloat(result);
			} else {
				fOut = null;
			}
		} catch (NumberFormatException nfe) {
			Debug.Log.e(TAG, "getFloatProp() resulted in NumberFormatException! Check your formatting: " + nfe.getCause(), nfe);
		}
		return fOut;
	}

	/**
	 * <code>getIntProp()</code>
	 * 
	 *	@param	key			- the key associated with the value you want returned
	 *	@param	defaultValue	- the value to use if the requested property is not currently set
	 *	@return 	Integer - the property value, or defaultValue if the value cannot be parsed.
	 */
	public synchronized Integer getIntProp(String key, Integer defaultValue) {
		Integer iOut = defaultValue;
		try {
			String result = getProperty(key, String.valueOf(defaultValue));
			if (null != result) {
				// Integer.parseInt rejects decimal text, so a value written by putDoubleProp, such
				// as "3.0", falls back to defaultValue here.
				iOut = Integer.parseInt(result);
			} else {
				iOut = null;
			}
		} catch (NumberFormatException nfe) {
			Debug.Log.e(TAG, "getIntProp() resulted in NumberFormatException! Check your formatting: " + nfe.getCause(), nfe);
		}
		return iOut;
	}

	/**
	 * <code>getLongProp()</code>
	 * 
	 *	@param	key			- the key associated with the value you want returned
	 *	@param	defaultValue	- the value to use if the requested property is not currently set
	 *	@return 	Long - the property value, or defaultValue if the value cannot be parsed.
	 */
	public synchronized Long getLongProp(String key, Long defaultValue) {
		Long lOut = defaultValue;
		try {
			String result = getProperty(key, String.valueOf(defaultValue));
			if (null != result) {
				lOut = Long.parseLong(result);
			} else {
				lOut = null;
			}
		} catch (NumberFormatException nfe) {
			Debug.Log.e(TAG, "getLongProp() resulted in NumberFormatException! Check your formatting: " + nfe.getCause(), nfe);
		}
		return lOut;
	}

	/**
	 * <code>getStringProp()</code>
	 * 
	 *	@param	key			- the key associated with the value you want returned
	 *	@param	defaultValue	- the value to use if the requested property is not currently set
	 *	@return 	String - the property value, or defaultValue if key not found.
	 */
	public synchronized String getStringProp(String key, String defaultValue) {
		return this.getProperty(key, defaultValue);
	}

	/**
	 * <code>loadSuccessful()</code>
	 * 
	 *	@return		boolean	indicating success/failure of properties file loading process
	 */
	public Boolean loadSuccessful() {
		// Only the key's presence is checked, not its value.
		return this.containsKey(PROPS_PROPFILE_LOADED);
	}

	/**
	 * <code>putBooleanProp()</code>
	 * 
	 *		Puts a property and corresponding value into the current property singleton, overwriting
	 *		any existing property of the same key. Use with caution!
	 * 
	 *	@param	key	String	- the property's key value
	 *	@param	value	Boolean	- the Boolean value to store for key
	 *	@return 	Boolean - the previous value stored in the property list for key (which has now been
	 *								overwritten), or <code>false</code> if key not previously set.
	 */
	public synchronized Boolean putBooleanProp(String key, Boolean value) {
		// A null value is stored as the text "null". The previous value, when absent or not
		// "true", comes back as false, so false here does not prove the key was unset.
		String result = (String)put(key, String.valueOf(value));
		return Boolean.parseBoolean(result);
	}

	/**
	 * <code>putDoubleProp()</code>
	 * 
	 *		Puts a property and corresponding value into the current property singleton, overwriting
	 *		any existing property of the same key. Use with caution!
	 * 
	 *	@param	key	String	- the property's key value
	 *	@param	value	Double	- the Double value to store for key
	 *	@return 	Double	- the previous value stored in the property list for key (which has now been
	 *								overwritten), or <code>null</code> if key not previously set.
	 */
	public synchronized Double putDoubleProp(String key, Double value) {
		// The cast holds because load and these put methods store only String values.
		String result = (String)put(key, String.valueOf(value));
		Double dOut = null;
		try {
			// Returns null both when the key was unset and when the old text was not numeric, such
			// as "true".
			if (null != result) {
				dOut = Double.parseDouble(result);
			}
		} catch (NumberFormatException nfe) {
			// no-op, we return null for dOut since the previous value was not numerical
		}
		return dOut;
	}

	/**
	 * <code>putFloatProp()</code>
	 * 
	 *		Puts a property and corresponding value into the current property singleton, overwriting
	 *		any existing property of the same key. Use with caution!
	 * 
	 *	@param	key	String	- the property's key value
	 *	@param	value	Float	- the Float value to store for key
	 *	@return 	Float	- the previous value stored in the property list for key (which has now been
	 *								overwritten), or <code>null</code> if key not previously set.
	 */
	public synchronized Float putFloatProp(String key, Float value) {
		String result = (String)put(key, String.valueOf(value));
		Float fOut = null;
		try {
			if (null != result) {
				fOut = Float.parseFloat(result);
			}
		} catch (NumberFormatException nfe) {
			// no-op, we return null for fOut since the previous value was not numerical
		}
		return fOut;
	}

	/**
	 * <code>putIntProp()</code>
	 * 
	 *		Puts a property and corresponding value into the current property singleton, overwriting
	 *		any existing property of the same key. Use with caution!
	 * 
	 *	@param	key	String	- the property's key value
	 *	@param	value	Integer	- the Integer value to store for key
	 *	@return 	Integer	- the previous value stored in the property list for key (which has now been
	 *								overwritten), or <code>null</code> if key not previously set.
	 */
	public synchronized Integer putIntProp(String key, Integer value) {
		// A previous value like "3.0" fails Integer.parseInt and is returned as null.
		String result = (String)put(key, String.valueOf(value));
		Integer iOut = null;
		try {
			if (null != result) {
				iOut = Integer.parseInt(result);
			}
		} catch (NumberFormatException nfe) {
			// no-op
		}
		return iOut;
	}

	/**
	 * <code>putLongProp()</code>
	 * 
	 *		Puts a property and corresponding value into the current property singleton, overwriting
	 *		any existing property of the same key. Use with caution!
	 * 
	 *	@param	key	String	- the property's key value
	 *	@param	value	Long	- the Long value to store for key
	 *	@return 	Long	- the previous value stored in the property list for key (which has now been
	 *								overwritten), or <code>null</code> if key not previously set.
	 */
	public synchronized Long putLongProp(String key, Long value) {
		String result = (String)put(key, String.valueOf(value));
		Long lOut =  null;
		try {
			if (null != result) {
				lOut = Long.parseLong(result);
			}
		} catch (NumberFormatException nfe) {
			// no-op
		}
		return lOut;
	}

	/**
	 * <code>putStringProp()</code>
	 * 
	 *		Puts a property and corresponding value into the current property singleton, overwriting
	 *		any existing property of the same key. Use with caution!
	 * 
	 *	@param	key	String	- the property's key value
	 *	@param	value	String	- the String value to store for key
	 *	@return 	String	- the previous value stored in the property list for key,
	 *								or <code>null</code> if key not previously set.
	 */
	public synchronized String putStringProp(String key, String value) {
		// Unlike the typed put methods, a null key or value throws NullPointerException from the
		// Hashtable.
		return (String)put(key, value);
	}
	
	/**
	 * <code>terminate()</code>
	 * 
	 *		This is here to support some manner of Context-free and/or Activity-free resource
	 *		deallocation/cleanup. Currently does nothing except a little logging.
	 */
	public synchronized void terminate() {
		// Neither clears the stored properties nor resets mInstance, so getInstance keeps
		// returning this object.
		Debug.Log.d(TAG, "BeloProperties instance received terminate request.");
	}

}
