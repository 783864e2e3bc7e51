/*
 * Holds a seven-day forecast parsed from XML into child elements registered under the
 * forecast_info and daily_summary tags. It also records whether the last parse produced data and
 * when a parse last succeeded. updateModelFeed builds a request address from the location row's
 * ZIP code and an optional station override code, then hands the HTTP response to this object's
 * parser. It reports how long that took and clears all content if the object is left unavailable.
 * The cache and refresh calls delegate to a FeedUpdateTask bound to this instance. Instances
 * round-trip through Java serialization, where custom hooks write and then read the availability
 * flag and the timestamp in a fixed order.
 */
package com.zendatro.weathercastermini.feeds;

import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.saxtypes.DailySummaryElement;
import com.zendatro.weathercastermini.saxtypes.ForecastInfoElement;
import com.zendatro.weathercastermini.util.BeloUtils;
import com.zendatro.weathercastermini.util.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SevenDayForecastData extends BaseDataMember
		implements IDataModelBase, IDataMember {

	/**
	 * The fixed UID lets bytes saved earlier still deserialize after the class is recompiled; if
	 * it changes, the mismatch raises an IOException and fromByteArray returns null for old data.
	 */
	private static final long serialVersionUID = -6794788505921816829L;

	/*  ----------  Static Fields ---------- */
    public static final String KEY_FORECAST_INFO = "forecast_info";
    public static final String KEY_DAILY_SUMMARY = "daily_summary";
    /**
     * Root element name handed to the superclass constructor; the child tags below are registered
     * against it.
     */
    public static final String ELEMENT_TAG = "forecast";    

    public static final String TAG = SevenDayForecastData.class.getName();
    
    /*  ----------  Private/Protected Fields ---------- */
    protected boolean            mIsAvailable;
    /**
     * Wall-clock milliseconds of the last parse that finished without an exception; it stays 0
     * until one does, and it is restored from serialized bytes.
     */
    protected long               mLastUpdateMilliseconds;

    /**
     * Java runs no field initializers when it deserializes this object, so readObject has to build
     * a fresh task bound to the restored instance.
     */
    protected FeedUpdateTask     mFeedUpdateTask = new FeedUpdateTask (this);

    /*  ----------  Methods ---------- */

    public SevenDayForecastData () {
        super(ELEMENT_TAG);
        // Maps each child tag name to the element class used for that tag.
        CHILD_ELEMENTS.put(KEY_FORECAST_INFO, ForecastInfoElement.class);
        CHILD_ELEMENTS.put(KEY_DAILY_SUMMARY, DailySummaryElement.class);        
    }

    /**
     * Returns null rather than throwing when the stream is corrupt, unreadable or names an unknown
     * class, so callers must null-check; a stream holding some other type still throws
     * ClassCastException from the cast.
     */
    public static SevenDayForecastData fromByteArray(byte[] data) {
        SevenDayForecastData result;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInputStream is = null;
        result = null;
        try {
            is = new ObjectInputStream(bais);
            result = (SevenDayForecastData) is.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
        return result;
    }    
 
    @Override
    public boolean isAvailable() {
        return mIsAvailable;
    }

    @Override
    public void setElementName(String pValue) {
        //  Do Nothing
    }

    /**
     * Return current model feed.
     */
	@Override
	public IDataMember getCurrentModelFeed(
			IDataMember dbLocationRow,
			long maxAgeMilliseconds) {
		return mFeedUpdateTask.getCurrentModelFeed(dbLocationRow, maxAgeMilliseconds);
	}

    @Override
    public FeedTraceTag getFeedTraceTag() {
        return FeedTraceTag.SEVEN_DAY;
    }

    @Override
    public long getLastUpdateTime() {
        return mLastUpdateMilliseconds;
    }

    @Override
    public void parse(String pData) {
        // Need to make sure we always set mIsAvailable
        mIsAvailable = false;
        // The flag was cleared just before this, so any caught exception leaves the object
        // unavailable, and the timestamp only advances when parsing finishes without one.
        try {
            BaseDataMemberHandler.parse(pData, this);
            // Availability comes from checkContainsData, not just from the parse finishing without
            // error.
            mIsAvailable = checkContainsData();
            mLastUpdateMilliseconds = System.currentTimeMillis();
        } catch (IOException e) {
            Debug.Log.e(TAG, "IOException while attempting to parse SAX Data", e);
        } catch (SAXException e) {
            Debug.Log.e(TAG, "SAXException while attempting to parse SAX Data", e);
        } catch (ParserConfigurationException e) {
            Debug.Log.e(TAG, "ParserConfigurationError while attempting to parse SAX Data", e);
        }
    }
    
    @Override
    public void parse(InputSource inputSource) {
        // Need to make sure we always set mIsAvailable
        mIsAvailable = false;
        try {
            // Same steps as the String overload, reading from an InputSource instead.
            BaseDataMemberHandler.parse(inputSource, this);
            mIsAvailable = checkContainsData();
            mLastUpdateMilliseconds = System.currentTimeMillis();
        } catch (IOException e) {
            Debug.Log.e(TAG, "IOException while attempting to parse SAX Data", e);
        } catch (SAXException e) {
            Debug.Log.e(TAG, "SAXException while attempting to parse SAX Data", e);
        } catch (ParserConfigurationException e) {
            Debug.Log.e(TAG, "ParserConfigurationError while attempting to parse SAX Data", e);
        }
    }    

	@Override
	public boolean refreshModelFeed(
			IDataMember callableParameter,
			long maxAgeMilliseconds) {
		// The refresh and cache logic lives in the shared task, which is given this instance's
		// feed.
		return mFeedUpdateTask.refreshModelFeed(callableParameter, maxAgeMilliseconds);
	}

	@Override
	public boolean refreshModelFeedDelayed(
			IDataMember callableParameter,
			long maxAgeMilliseconds,
			long delay, 
			TimeUnit unit) {
		return mFeedUpdateTask.refreshModelFeedDelayed(callableParameter, maxAgeMilliseconds, delay, unit);
	}
    
	/**
	 * Returns an empty string, where the storms and warnings feeds return null.
	 */
	@Override
	public String toPrettyString() {
		//just a stub
		return "";
	}

    @Override
    public IDataMember updateModelFeed(IDataMember dbLocationRow) {
        // Stays null if building the address fails, and is then passed on as is.
        URL sevenDayFeed = null;
        try {
            // get base url
            StringBuilder sb = new StringBuilder();
            sb.append("http://weather.wdtinc.com/feeds/belo/worldForecast2Xml.php");
            // Fixed query sets US units and local time, so a row with ZIP 12345 and no override
            // code ends in ?UNITS=us&TIMEZONE=local&ZIP=12345.
            sb.append("?UNITS=us&TIMEZONE=local");
            sb.append("&ZIP=");
            sb.append(dbLocationRow.getAttribute(DBLocationData.KEY_ATTR_ZIPCODE));
            // The ZIP is read through the interface before this cast, and the cast throws
            // ClassCastException if the row is not a DBLocationData.
            DBLocationData locationDB = (DBLocationData)dbLocationRow;            
            String overRideCode = BeloUtils.getOverRideCode(locationDB.getStation());
            // The override parameter is appended only when a code exists for the row's station.
            if (overRideCode != null) {
                sb.append("&OVERRIDE=" + overRideCode);
            }
            
            sevenDayFeed = new URL(sb.toString());
        } catch (MalformedURLException e) {
            Debug.Log.e(TAG, "Fail in building 7-day forecast url", e);
        }
        // nanoTime measures an elapsed interval, not clock time, and the span covers both download
        // and parsing.
        long startTime = System.nanoTime();
        HttpOperation sevenDayHttpOp = new HttpOperation(sevenDayFeed);
        sevenDayHttpOp.pipeResponseToParser(this);
        long stopTime = System.nanoTime();

        // Send EasyTracker data on this feed's actual load time
        sendEasyTrackerFeedLoadTime(stopTime - startTime);

        // mIsAvailable changes only in the parse methods and in readObject, so this reflects the
        // most recent parse. clearAll then drops any partly built children, and this instance is
        // returned either way.
        if (!this.isAvailable()) {
            Debug.Log.e(TAG, "Error while parsing SevenDay Feed, clearing partial and returning empty object");
            clearAll();
        }
        return this;
    }
    
    /**
     * Reads must follow writeObject's order, boolean then long; reordering either method breaks
     * restored values. On failure the fields keep their defaults, false and 0.
     */
    private void readObject(ObjectInputStream i) {
        mFeedUpdateTask = new FeedUpdateTask(this);
        try {
            mIsAvailable = i.readBoolean();
            mLastUpdateMilliseconds = i.readLong();
        } catch (IOException e) {
            Debug.Log.e(TAG, "IO Error while deserializing object!");
        }
    }
    
    public byte[] toByteArray() {
        ObjectOutputStream os;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Serializes this whole object, which calls the private writeObject hook below for
            // this class's own fields.
            os = new ObjectOutputStream(baos);
            os.writeObject(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If writing fails, the bytes written so far are still returned, possibly an empty array.
        return baos.toByteArray();
    }
    
    /**
     * Writes only the flag and the timestamp for this class's own state, in the order readObject
     * reads them.
     */
    private void writeObject(ObjectOutputStream o) {
        try {
            o.writeBoolean(mIsAvailable);
            o.writeLong(mLastUpdateMilliseconds);
        } catch (IOException e) {
            Debug.Log.d(TAG, "IO Error while serializing object!");
            e.printStackTrace();
        }
    }
}
