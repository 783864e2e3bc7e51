/*
 * Models the current-conditions XML feed for one location. The constructor tells the SAX handler
 * which attribute and child elements to build, and parse fills the model, stamps the time and
 * flags whether any data arrived. updateModelFeed builds the request URL from the location's
 * zipcode and an optional override code, remembers the location, and hands the HTTP response to
 * this object for parsing; it clears the model if nothing was parsed. After a good parse for the
 * home location (when there is no GPS location) or for the GPS location, an intent asks the intent
 * service to update the desktop widget. getViewData turns the stored element text into a
 * CurrentConditionsViewData, and custom serialization carries only the availability flag and last
 * update time.
 */
package com.zendatro.weathercastermini.feeds;

import android.content.Intent;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.BeloIntentService;
import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.saxtypes.LocationElement;
import com.zendatro.weathercastermini.saxtypes.PressureElement;
import com.zendatro.weathercastermini.saxtypes.StringElement;
import com.zendatro.weathercastermini.saxtypes.TempElement;
import com.zendatro.weathercastermini.saxtypes.VisibilityElement;
import com.zendatro.weathercastermini.saxtypes.WindSpeedElement;
import com.zendatro.weathercastermini.shared.DataLayer;
import com.zendatro.weathercastermini.util.BeloUtils;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.StringUtils;
import com.zendatro.weathercastermini.util.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CurrentWeatherData extends BaseDataMember implements IDataModelBase, IDataMember
{
	// Since this class may be serialized/deserialized, set the version ID to something we can use to compare versions on deserialize.
	private static final long serialVersionUID = 2294873040597659091L;
	public static final long CURRENT_WEATHER_DATA_MAX_FEED_AGE = 5000;
	
	/**
	 * Name of the root element this model maps to; it is passed to the superclass constructor, and
	 * setElementName leaves it unchanged.
	 */
	public static final String ELEMENT_TAG = "sfc_ob";
	/**
	 * Read as an attribute of the root element rather than as a child element; it is the only
	 * attribute the constructor registers.
	 */
	public static final String KEY_ELEM_REQUEST_TIME = "request_time"; // attribute
	public static final String KEY_ELEM_STATION = "stn";
	public static final String KEY_ELEM_STATION_LAT = "stn_lat";
	public static final String KEY_ELEM_STATION_LON = "stn_lon";
	public static final String KEY_ELEM_OB_TIME = "ob_time";
	public static final String KEY_ELEM_RELATIVE_HUMIDITY = "rh";
	public static final String KEY_ELEM_TEMP = "temp"; // -- passed in Fahrenheit units.
	public static final String KEY_ELEM_WIND_DIRECTION = "wnd_dir";
	public static final String KEY_ELEM_WIND_SPEED = "wnd_spd";
	public static final String KEY_ELEM_WIND_GUSTS = "wnd_gst";
	public static final String KEY_ELEM_CLOUD_COVER = "cld_cover";
	public static final String KEY_ELEM_BARO_PRESS = "press";
	public static final String KEY_ELEM_WX = "wx";
	public static final String KEY_ELEM_WX_CODE = "wx_code";
	public static final String KEY_ELEM_VISIBILITY = "visibility";
	public static final String KEY_ELEM_DEW_POINT = "dewp";
	public static final String KEY_ELEM_APPARENT_TEMP = "apparent_temp";
	public static final String KEY_ELEM_SUNRISE = "sunrise";
	public static final String KEY_ELEM_SUNSET = "sunset";
	public static final String KEY_ELEM_MOON_PHASE = "moon_phase";
	public static final String KEY_ELEM_LOCATION = "location";
	
	/**
	 * Set false at the start of every parse and true only when checkContainsData passes
	 * afterwards; updateModelFeed clears the model while it is false, and readObject restores it.
	 */
	protected boolean mIsAvailable;
	// Time of the last parse attempt, in milliseconds.
	protected long mLastUpdateMilliseconds;
	// Handles immediate and scheduled refreshes of this feed.
	protected FeedUpdateTask mFeedUpdateTask = new FeedUpdateTask(this); 
	protected String mCityName = "{none}";
	protected String mZipcode = "{none}";
	/* 
	 * The location record this feed was last requested for.
	 */
	private DBLocationData mLocation;	

	/**
	 * Deserializes an instance from a byte array.
	 * @param pData
	 * @return the deserialized instance, or null on failure
	 */
	public static CurrentWeatherData fromByteArray(byte[] pData)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(pData);
		CurrentWeatherData result = null;
		try
		{
			// Deserialization runs the private readObject below, which restores this class's flag
			// and update time and creates a fresh FeedUpdateTask.
			ObjectInputStream is = new ObjectInputStream(bais);
			result = (CurrentWeatherData)is.readObject();
		}
		catch (StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		// Null when any of the three caught exceptions occurs; the stack trace is printed and not
		// rethrown.
		return result;	
	}
	
	/**
	 * Constructor - Registers the attributes and child elements of the current conditions XML structure,
	 * telling the SAX handler which object to instantiate for each element.
	 */
	public CurrentWeatherData()
	{
		// Passes the fixed root tag as the element name before any child elements are registered.
		super(ELEMENT_TAG);
		ATTRIBUTES.add(KEY_ELEM_REQUEST_TIME);
		// Each child tag maps to the element class the handler instantiates for it, and several
		// tags share a class: temp, dewp and apparent_temp all become TempElement, which is why
		// the matching getters cast to TempElement.
		CHILD_ELEMENTS.put(KEY_ELEM_STATION, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_STATION_LAT, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_STATION_LON, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_LOCATION, LocationElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_OB_TIME, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_TEMP, TempElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_DEW_POINT, TempElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_RELATIVE_HUMIDITY, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_WIND_DIRECTION, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_WIND_SPEED, WindSpeedElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_WIND_GUSTS, WindSpeedElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_BARO_PRESS, PressureElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_WX, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_WX_CODE, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_CLOUD_COVER, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_VISIBILITY, VisibilityElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_APPARENT_TEMP, TempElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_MOON_PHASE, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_SUNRISE, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_SUNSET, StringElement.class);
	}
	
	@Override
	public boolean isAvailable()
	{
		// Reflects the result of the last parse, or the value read back on deserialization.
		return mIsAvailable;
	}	
					
	/** The element name is fixed; the given value is ignored. */
	@Override
	public void setElementName(String pValue)
	{ }
	
	@Override
	public IDataMember getCurrentModelFeed(IDataMember pDataMemberDB,long pMaxFeedAgeMilliseconds)
	{
		// Delegates to the FeedUpdateTask bound to this instance, so the refresh logic acts on
		// this object.
		return mFeedUpdateTask.getCurrentModelFeed(pDataMemberDB,pMaxFeedAgeMilliseconds);		
	}

	/**
	 * Programmatically defines a unique tag for this feed type.
	 */
	@Override
	public FeedTraceTag getFeedTraceTag()
	{
		return FeedTraceTag.CURRENT;
	}
	
	@Override
	public long getLastUpdateTime()
	{
		return mLastUpdateMilliseconds;
	}
	
	/**
	 * Parses the feed data and, on success, triggers a desktop widget update when this feed belongs to the widget's location.
 	 */
	@Override
	public void parse(String pData)
	{
		// Reset before parsing so that an exception from the handler leaves the feed unavailable;
		// the update time is also left unchanged then, because its assignment follows the parse
		// call.
		mIsAvailable = false;
		try
		{
			BaseDataMemberHandler.parse(pData, this);
			// Availability depends on whether the parse actually produced data, not merely on the
			// absence of an exception.
			mIsAvailable = checkContainsData();
			mLastUpdateMilliseconds = System.currentTimeMillis();
			// mLocation is set by updateModelFeed, so a parse run without an earlier
			// updateModelFeed skips the widget step.
			if(mIsAvailable && mLocation != null)
			{
				/**
				 * Special case: If there is no GPS location and we are an updated feed for the home location,
				 * trigger an update of the desktop widget.
				 */
				DBLocationData homeLocation = DataLayer.getHomeLocation();
				DBLocationData gpsLocation = DataLayer.getGpsLocation();
				// Compares references, not contents: the feed's location must be the very object
				// DataLayer returns. For example, with no GPS location and mLocation being the
				// home record, the first branch runs; with a GPS location that is mLocation, the
				// second runs; a home feed while a GPS location exists sends nothing.
				if(gpsLocation==null && homeLocation==mLocation)
				{
					Intent updateDesktopWidget = new Intent(BeloApplication.applicationReference, BeloIntentService.class);
					updateDesktopWidget.setAction("com.zendatro.weathercastermini.updateWidget");
					// Carries the feed's location record as a bundle extra on the update intent.
					updateDesktopWidget.putExtra("BELO_EXTRA_BUNDLE_DBLOCATION", mLocation.writeBundle());
					// The service is started through the main activity reference held by the
					// application object.
					BeloApplication.applicationReference.m_MainActivity.startService(updateDesktopWidget);
				}
				/*
				 * Otherwise update the widget when this feed belongs to the GPS location.
				 */
				else if (mLocation==gpsLocation)
				{
					Intent updateDesktopWidget = new Intent(BeloApplication.applicationReference, BeloIntentService.class);
					updateDesktopWidget.setAction("com.zendatro.weathercastermini.updateWidget");
					updateDesktopWidget.putExtra("BELO_EXTRA_BUNDLE_DBLOCATION", gpsLocation.writeBundle());
					BeloApplication.applicationReference.m_MainActivity.startService(updateDesktopWidget);
				}
			}
		}
		catch(IOException e)
		{
			Debug.Log.e(TAG, "IOException while attempting to parse SAX Data", e);
		}
		catch (SAXException e)
		{
			Debug.Log.e(TAG, "SAXException while attempting to parse SAX Data", e);
		}
		catch (ParserConfigurationException e)
		{
			Debug.Log.e(TAG, "ParserConfigurationError while attempting to parse SAX Data", e);
		}
	}
	
	/**
	 * Parses the feed data and, on success, triggers a desktop widget update when this feed belongs to the widget's location.
 	 */
	@Override
	public void parse(InputSource pInputSource)
	{
		// Follows parse(String) step for step but reads from an InputSource, so any change to one
		// should be made to the other.
		mIsAvailable = false;
		try
		{
			BaseDataMemberHandler.parse(pInputSource, this);
			mIsAvailable = checkContainsData();
			mLastUpdateMilliseconds = System.currentTimeMillis();
			if(mIsAvailable && mLocation != null)
			{
				/**
				 * Special case: If there is no GPS location and we are an updated feed for the home location,
				 * trigger an update of the desktop widget.
				 */
				DBLocationData homeLocation = DataLayer.getHomeLocation();
				DBLocationData gpsLocation = DataLayer.getGpsLocation();
				// Same reference comparison and branch choice as in parse(String).
				if(gpsLocation==null && homeLocation==mLocation)
				{
					Intent updateDesktopWidget = new Intent(BeloApplication.applicationReference, BeloIntentService.class);
					updateDesktopWidget.setAction("com.zendatro.weathercastermini.updateWidget");
					updateDesktopWidget.putExtra("BELO_EXTRA_BUNDLE_DBLOCATION", mLocation.writeBundle());
					BeloApplication.applicationReference.m_MainActivity.startService(updateDesktopWidget);
				}
				/*
				 * Otherwise update the widget when this feed belongs to the GPS location.
				 */
				else if (mLocation==gpsLocation)
				{
					Intent updateDesktopWidget = new Intent(BeloApplication.applicationReference, BeloIntentService.class);
					updateDesktopWidget.setAction("com.zendatro.weathercastermini.updateWidget");
					updateDesktopWidget.putExtra("BELO_EXTRA_BUNDLE_DBLOCATION", gpsLocation.writeBundle());
					BeloApplication.applicationReference.m_MainActivity.startService(updateDesktopWidget);
				}
			}
		}
		catch(IOException e)
		{
			Debug.Log.e(TAG, "IOException while attempting to parse SAX Data", e);
		}
		catch (SAXException e)
		{
			Debug.Log.e(TAG, "SAXException while attempting to parse SAX Data", e);
		}
		catch (ParserConfigurationException e)
		{
			Debug.Log.e(TAG, "ParserConfigurationError while attempting to parse SAX Data", e);
		}
	}
	
	@Override
	public boolean refreshModelFeed(IDataMember pDataMemberDB, long pMaxFeedAgeMilliseconds)
	{
		// Returns the FeedUpdateTask's result unchanged.
		return mFeedUpdateTask.refreshModelFeed(pDataMemberDB, pMaxFeedAgeMilliseconds);		
	}

	@Override
	public boolean refreshModelFeedDelayed(IDataMember pDataMemberDB, long pMaxFeedAgeMilliseconds, long pDelay, TimeUnit pUnit)
	{
		// The delay is measured in pUnit and is passed through with the other arguments.
		return mFeedUpdateTask.refreshModelFeedDelayed(pDataMemberDB, pMaxFeedAgeMilliseconds, pDelay, pUnit);
	}
	
	@Override
	public String toPrettyString()
	{
		return "";
	}


	/**
	 * Builds the current conditions feed URL for the given location, reads the feed from the server and
	 * parses it into this model. Clears the model if nothing could be parsed.
	 * @param pDataMemberDB -- the DBLocationData object which is being updated.
	 */
	@Override
	public IDataMember updateModelFeed(IDataMember pDataMemberDB)
	{		
		URL currentFeed=null;
		try
		{
			// The zipcode comes from the location record's attribute and replaces the placeholder
			// by plain text substitution.
			String zipcode = pDataMemberDB.getAttribute(DBLocationData.KEY_ATTR_ZIPCODE);
			StringBuilder rawUrlBuilder = new StringBuilder();
			rawUrlBuilder.append("http://weather.wdtinc.com/feeds/belo/currentAtPoint2Xml.php?UNITS=us&TIMEZONE=local&ZIP={ZIP_ARG}"
					.replace("{ZIP_ARG}", zipcode));
			// The passed member must be a DBLocationData; any other type throws ClassCastException
			// here.
			DBLocationData locationDB = (DBLocationData)pDataMemberDB;
			// The override code is looked up by the location's station and appended only when
			// non-null.
			String overrideCode = BeloUtils.getOverRideCode(locationDB.getStation());
			if(overrideCode!=null)
				rawUrlBuilder.append("&OVERRIDE="+overrideCode);				
			String rawUrl = rawUrlBuilder.toString();
			// Stored before the request so that the parse run from pipeResponseToParser can
			// compare it with the home and GPS locations.
			this.mLocation = (DBLocationData)pDataMemberDB;
			currentFeed = new URL(rawUrl);
		} catch (MalformedURLException e)
		{
			// A malformed URL is logged here instead of propagating to the caller.
			Debug.Log.e(TAG, "Fail in building current conditions url", e);
		}
		// Nanosecond timing spans both the request and the parse; the difference is reported as
		// the feed load time.
		long startTime = System.nanoTime();
		HttpOperation currentHttpOp = new HttpOperation(currentFeed);
		// Hands the response stream to this object, so parsing, the availability flag and any
		// widget update happen inside this call.
		currentHttpOp.pipeResponseToParser(this);
		long stopTime = System.nanoTime();
		sendEasyTrackerFeedLoadTime(stopTime-startTime);
		// isAvailable reflects the parse that just ran inside pipeResponseToParser.
		if(!isAvailable())
		{
			Debug.Log.e(TAG, "Parser errored out while attempting to read feed, resetting to empty object");
			// clearAll resets the model so callers receive an empty object rather than partial
			// results.
			clearAll();
		}
		return this;		
	}

	// Child Element Accessors
	public TempElement getApparentTemp()
	{
		return (TempElement)getElement(KEY_ELEM_APPARENT_TEMP);
	}

	public PressureElement getBarometricPressure()
	{
		return (PressureElement)getElement(KEY_ELEM_BARO_PRESS);
	}

	public String getCloudCover()
	{
		return getElementText(KEY_ELEM_CLOUD_COVER);
	}

	public TempElement getDewpPoint()
	{
		return (TempElement)getElement(KEY_ELEM_DEW_POINT);
	}
	
	public List<LocationElement> getLocations()
	{
		// Keeps only LocationElement instances in their original order; sizing the list to all
		// elements gives an upper bound, and the result is empty when none is present.
		List<IDataMember> rawElements = getAllElements();
		List<LocationElement> result = new ArrayList<LocationElement>(rawElements.size());
		Iterator<IDataMember> itor = rawElements.iterator();
		while(itor.hasNext())
		{
			IDataMember dataMember = itor.next();
			if(dataMember instanceof LocationElement)
				result.add((LocationElement)dataMember);
		}
		return result;
	}

	public String getMoonPhase()
	{
		return getElementText(KEY_ELEM_MOON_PHASE);
	}
	
	/**
	 * Converts the parsed CurrentWeatherData elements into view data.
	 * @return the view data for the current conditions
	 */
	public CurrentConditionsViewData getViewData()
	{
		CurrentConditionsViewData result = new CurrentConditionsViewData();
		TimeZone.getDefault();
		try
		{
			// Only the first location is used; an empty list throws IndexOutOfBoundsException,
			// which is caught so the location fields keep their defaults.
			LocationElement location = getLocations().get(0);
			result.mState = location.getState();
			result.mCity = location.getCity();
			result.mCountry =  location.getCountry();
			result.mZipCode = location.getZipcode();
			result.mTimeZone = location.getTimezone();
		}
		catch(IndexOutOfBoundsException e)
		{
			Debug.Log.w(TAG, "No Location element provided with CurrentConditions!");
		}
		result.mStationCode = getStation();
		// Each parseWithDefault call gets the field's current value as its fallback, so a missing
		// or unreadable station latitude leaves mLatitude at the value CurrentConditionsViewData
		// started with.
		result.mLatitude = StringUtils.parseWithDefault(getStationLat(), result.mLatitude);
		result.mLongitude = StringUtils.parseWithDefault(getStationLon(), result.mLongitude);
		
		try
		{
			// The observation time is read as year-month-day and 24-hour time in the time zone
			// taken from the first location element.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone(result.mTimeZone));
			result.mObsDateLocal = format.parse(getObsTime());	
		}
		catch (ParseException e)
		{
			Debug.Log.e(TAG, "Not able to parse observation date for Current Conditions!");
			e.printStackTrace();
		}
		result.mCurrentTempF = StringUtils.parseWithDefault(getTemp(), result.mCurrentTempF);
		// Dew point, wind speed, pressure, visibility and apparent temperature are read through
		// their element objects rather than as plain element text.
		result.mDewPointF = StringUtils.parseWithDefault(getDewpPoint().getTemp(), result.mDewPointF);
		result.mRelativeHumidity = StringUtils.parseWithDefault(getRelativeHumidityPct(), result.mRelativeHumidity);
		result.mWxCode = StringUtils.parseWithDefault(getWxCode(), result.mWxCode);
		result.mWindspeedMph = StringUtils.parseWithDefault(getWindSpeed().getWindSpeed(), result.mWindspeedMph);
		result.mPressure = StringUtils.parseWithDefault(getBarometricPressure().getPressure(), result.mPressure);
		// Pressure units are kept as text next to the numeric value; visibility is handled the
		// same way below.
		result.mPressUnits = getBarometricPressure().getUnits();
		result.mVisibility = StringUtils.parseWithDefault(getVisibility().getVisibility(), result.mVisibility);
		result.mVisUnits = getVisibility().getVisibilityUnits();
		result.mFeelsLike = StringUtils.parseWithDefault(getApparentTemp().getTemp(), result.mFeelsLike);
		result.mSummary = getWx();
		result.mWindBearing = getWindDirection();
		try
		{
			// Sunrise and sunset share one try block and the 12-hour pattern, so a failure on
			// sunrise skips sunset as well.
			SimpleDateFormat timeFormat = new SimpleDateFormat(TimeUtils.HOUR_MIN_12H_AM_PM, Locale.US);
			timeFormat.setTimeZone(TimeZone.getTimeZone(result.mTimeZone));
			result.mSunriseLocal = timeFormat.parse(getSunrise());
			result.mSunsetLocal = timeFormat.parse(getSunset());
		}
		catch (ParseException e)
		{
			Debug.Log.e(TAG, "Not able to parse Sunrise or Sunset date for Current Conditions!");
			e.printStackTrace();
		}
		return result;		
	}

	// Element Text Accessors
	public String getStation()
	{
		return getElementText(KEY_ELEM_STATION);
	}

	public String getStationLat()
	{
		return getElementText(KEY_ELEM_STATION_LAT);
	}
	
	public String getStationLon()
	{
		return getElementText(KEY_ELEM_STATION_LON);
	}
	
	public String getObsTime()
	{
		return getElementText(KEY_ELEM_OB_TIME);
	}
	
	public String getTemp()
	{
		return getElementText(KEY_ELEM_TEMP);
	}
	
	public String getRelativeHumidityPct()
	{
		return getElementText(KEY_ELEM_RELATIVE_HUMIDITY);
	}
	
	public String getWxCode()
	{
		return getElementText(KEY_ELEM_WX_CODE);
	}

	public String getWx()
	{
		return getElementText(KEY_ELEM_WX);
	}

	public String getWindDirection()
	{
		return getElementText(KEY_ELEM_WIND_DIRECTION);
	}
	
	public String getSunrise()
	{
		return getElementText(KEY_ELEM_SUNRISE);
	}
	
	public String getSunset()
	{
		return getElementText(KEY_ELEM_SUNSET);
	}
	
	public VisibilityElement getVisibility()
	{
		return (VisibilityElement)getElement(KEY_ELEM_VISIBILITY);
	}

	public WindSpeedElement getWindGusts()
	{
		return (WindSpeedElement)getElement(KEY_ELEM_WIND_GUSTS);
	}

	public WindSpeedElement getWindSpeed()
	{
		return (WindSpeedElement)getElement(KEY_ELEM_WIND_SPEED);
	}
	
	/**
	 * Custom deserialization. Remember, ORDER MATTERS!!!!
	 */
	private void readObject(ObjectInputStream pStream)
	{
		// Field initializers do not run during deserialization, so a FeedUpdateTask bound to this
		// instance is created here.
		mFeedUpdateTask = new FeedUpdateTask(this);
		try
		{
			// Reads must follow writeObject's order, a boolean and then a long.
			mIsAvailable = pStream.readBoolean();
			mLastUpdateMilliseconds = pStream.readLong();
		}
		catch(IOException e)
		{
			// On failure the fields keep their default values and the object is still returned.
			Debug.Log.e(TAG, "IO Error while deserializing object!");
		}
	}	
	
	/**
	 * Serializes this instance to a byte array.
	 * @return the serialized bytes
	 */
	public byte[] toByteArray()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			ObjectOutputStream os = new ObjectOutputStream(baos);
			// Writing this object runs the private writeObject below for this class's own fields.
			os.writeObject(this);
		}
		catch (IOException e)
		{
			e.printStackTrace();	
		}
		// Returns whatever bytes were written, including when an IOException was caught.
		return baos.toByteArray();
	}

	/**
	 * Custom serialization. Remember, ORDER MATTERS!!!!
	 */
	private void writeObject(ObjectOutputStream pStream)
	{
		try
		{
			// The order of a boolean and then a long must match readObject.
			pStream.writeBoolean(mIsAvailable);
			pStream.writeLong(mLastUpdateMilliseconds);
		}
		catch(IOException e)
		{
			Debug.Log.d(TAG, "IO Error while serializing object!");
			e.printStackTrace();
		}
	}
}
