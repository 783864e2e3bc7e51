/*
 * Holds one health feed reading (location, UV index, air quality and flu entries) as child
 * elements, and fetches, parses and caches it. updateModelFeed builds a request from the zip code
 * in a location row, streams the HTTP response into this object, and clears all data if the object
 * did not end up available. Each parse method resets mIsAvailable to false before parsing, and
 * only raises it and stamps mLastUpdateMilliseconds when parsing finishes without an exception.
 * Refresh and current-feed calls go to a FeedUpdateTask bound to this object, which readObject
 * rebuilds because this class's writeObject stores only the availability flag and update time.
 */
package com.zendatro.weathercastermini.feeds;

import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.saxtypes.AirQualityElement;
import com.zendatro.weathercastermini.saxtypes.LocationElement;
import com.zendatro.weathercastermini.saxtypes.StringElement;
import com.zendatro.weathercastermini.saxtypes.UVIndexElement;
import com.zendatro.weathercastermini.util.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Health feed data: location, UV index, air quality and flu information.
 *
 */
public class AirQualityData extends BaseDataMember implements IDataModelBase, IDataMember, Serializable {

	/**
	 * Fixed stream version; changing it makes bytes stored earlier fail to load, and fromByteArray
	 * then returns null for them.
	 */
	private static final long serialVersionUID = -6973778750003257927L;

    public static final String ELEMENT_TAG = "health";
    /**
     * Child tags, each registered in the constructor with the element class used for its content;
     * flu content is kept as a plain string element.
     */
    public static final String KEY_ELEM_LOCATION = "location";
    public static final String KEY_ELEM_UV_INDEX = "uv_index";
    public static final String KEY_ELEM_AIR_QUALITY = "air_quality";
    public static final String KEY_ELEM_FLU = "flu";
	
	/**
	 * True only after a parse completes without an exception and checkContainsData reports data.
	 */
	protected boolean mIsAvailable;
	/**
	 * Wall-clock milliseconds of the last successful parse; a parse that throws leaves the older
	 * time in place.
	 */
	protected long mLastUpdateMilliseconds;
	/**
	 * Not written by writeObject, so readObject creates a fresh one bound to the restored
	 * instance.
	 */
	protected FeedUpdateTask mFeedUpdateTask = new FeedUpdateTask(this);

	public AirQualityData() {
        super(ELEMENT_TAG);
        CHILD_ELEMENTS.put(KEY_ELEM_LOCATION, LocationElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_UV_INDEX, UVIndexElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_AIR_QUALITY, AirQualityElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_FLU, StringElement.class);
	}

    /**
     * Returns null when the bytes are corrupt, unreadable or name an unknown class, so callers
     * must check for null; an empty array, for example, makes the ObjectInputStream constructor
     * throw an IOException and yields null.
     */
    public static AirQualityData fromByteArray(byte[] bytes) {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream is;
        AirQualityData data = null;

        try {
            is = new ObjectInputStream(bais);
            data = (AirQualityData) is.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return data;
    }

	@Override
    public boolean isAvailable() {
        return mIsAvailable;
    }

    @Override
    public void parse(final String pData) {
    	// Cleared first so that any exception below leaves the object marked unavailable.
    	mIsAvailable = false;
        try {
        	BaseDataMemberHandler.parse(pData, this);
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
    public void parse(final InputSource inputSource) {
        // Same sequence as the String overload, reading from a stream instead.
        mIsAvailable = false;
        try {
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
	public String toPrettyString() {
		return null;
	}

	@Override
	public IDataMember updateModelFeed(IDataMember dbLocationRow) {
		URL airQualityFeedUrl = null;
        try {
        	// The zip attribute replaces the {ZIP_ARG} token, so zip 94103 gives ZIP=94103, with
        	// units fixed to us.
        	String zipCodeArg = dbLocationRow.getAttribute(DBLocationData.KEY_ATTR_ZIPCODE);

            final String urlString = "http://weather.wdtinc.com/feeds/belo/health.php?UNITS=us&ZIP={ZIP_ARG}"
            		.replace("{ZIP_ARG}", zipCodeArg);
            airQualityFeedUrl = new URL(urlString);
        }
        catch (MalformedURLException e) {
            // When this fails, the URL stays null and is still handed to HttpOperation below.
            Debug.Log.e(TAG, "Fail in building current conditions url", e);
        }

        // Time the feed load and report it to analytics
    	long startTime = System.nanoTime();
        HttpOperation airQualityHttpOp = new HttpOperation(airQualityFeedUrl);
        airQualityHttpOp.pipeResponseToParser(this);
        // Elapsed time in nanoseconds; a start of 1,000,000,000 and a stop of 1,350,000,000 report
        // 350,000,000, which is 0.35 s.
        long stopTime = System.nanoTime();
        sendEasyTrackerFeedLoadTime(stopTime - startTime);

		// Of the code shown, only the parse methods set mIsAvailable to true, so this stays false
		// unless a parse of the piped response succeeded with data.
		if (!isAvailable()) {
			Debug.Log.e(TAG, "Parser errored out while attempting to read feed, resetting to empty object");
			// Drops any partially filled children; this instance is returned either way.
			clearAll();
		}

		return this;
	}

	@Override
	public boolean refreshModelFeed(IDataMember callableParameter, long maxAgeMilliseconds) {
		return mFeedUpdateTask.refreshModelFeed(callableParameter, maxAgeMilliseconds);
	}

	@Override
	public boolean refreshModelFeedDelayed(IDataMember callableParameter, long maxAgeMilliseconds,
			long delay, TimeUnit unit) {
		return mFeedUpdateTask.refreshModelFeedDelayed(callableParameter, maxAgeMilliseconds, delay, unit);
	}

	@Override
	public IDataMember getCurrentModelFeed(IDataMember dbLocationRow, long maxAgeMilliseconds) {
		return mFeedUpdateTask.getCurrentModelFeed(dbLocationRow, maxAgeMilliseconds);
	}

	@Override
    public long getLastUpdateTime() {
		return mLastUpdateMilliseconds;
	}

    @Override
    public FeedTraceTag getFeedTraceTag() {
        return FeedTraceTag.AIR_QUALITY;
    }

    /**
     * Must read in the order writeObject writes, a boolean and then a long; on an IO error the
     * fields keep the defaults false and 0.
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

    /**
     * If writing throws, the returned array holds only what reached the buffer, possibly nothing.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream os;

        try {
            os = new ObjectOutputStream(baos);
            os.writeObject(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return baos.toByteArray();
    }

    /**
     * Writes only these two values and does not call defaultWriteObject; readObject mirrors this
     * order.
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
