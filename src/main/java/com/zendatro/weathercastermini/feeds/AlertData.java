/*
 * Holds the active watches, advisories and warnings for a zip code as string child elements, and
 * fetches, parses and caches them. updateModelFeed builds the request from a location row's zip
 * code, streams the response into this object, and clears everything if the object did not end up
 * available. Each parse resets availability before it starts, and only raises it and records the
 * time when parsing completes without an exception. Refresh and current-feed requests go through a
 * FeedUpdateTask, which is recreated when an instance is read back from bytes. The getters return
 * the text of single child elements by tag.
 */
package com.zendatro.weathercastermini.feeds;

import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.saxtypes.StringElement;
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

/**
 * Weather Alerts, sometimes referred to as WWA / Watches, Advisories, and Warnings 
 * 
 *
 */
public class AlertData extends BaseDataMember implements IDataMember,IDataModelBase {

	/**
	 * Fixed stream version; changing it makes previously stored bytes fail to load, so
	 * fromByteArray returns null for them.
	 */
	private static final long serialVersionUID = -4023412294437568392L;
	
	/**
	 * Reset to false at the start of each parse and set from checkContainsData only after the
	 * parse completes without an exception.
	 */
	protected boolean mIsAvailable;
	/**
	 * Milliseconds of the last successful parse; unchanged when a parse throws.
	 */
	protected long mLastUpdateMilliseconds;
	/**
	 * Not serialized; readObject builds a new one for the restored instance.
	 */
	protected FeedUpdateTask mFeedUpdateTask = new FeedUpdateTask(this);

    /**
     * Root tag handed to the base constructor; setElementName below does not change it.
     */
    public static final String ELEMENT_TAG = "active_wwa";
    public static final String KEY_ELEM_ZIPCODE = "zipcode";
    public static final String KEY_ELEM_LOCATION= "location";
    public static final String KEY_ELEM_TITLE = "title";
    public static final String KEY_ELEM_WWA = "wwa";
    public static final String KEY_ELEM_EXPIRE_TIME = "expire_time";
    public static final String KEY_ELEM_TEXT = "text";
	
	/**
	 * Every child, including expire_time, is registered as a plain string element, so the getters
	 * return raw text with no date or type conversion.
	 */
	public AlertData() {
		super(ELEMENT_TAG);
		CHILD_ELEMENTS.put(KEY_ELEM_ZIPCODE, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_LOCATION, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_TITLE, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_WWA, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_EXPIRE_TIME, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_TEXT, StringElement.class);
	}

    /**
     * Returns null on a corrupt stream, an IO error or an unknown class; callers must check before
     * use.
     */
    public static AlertData fromByteArray(byte[] bytes) {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream is;
        AlertData data = null;

        try {
            is = new ObjectInputStream(bais);
            data = (AlertData) is.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return data;
    }

	/**
	 * Ignores any name given, so calls through this method leave the element name as it was.
	 */
	@Override
    public void setElementName(String pValue) { }

    @Override
    public boolean isAvailable() {
    	return mIsAvailable;
    }

    @Override
    public void parse(final String pData) {
    	// Cleared before parsing so that an exception leaves the object unavailable and the
    	// timestamp untouched.
    	mIsAvailable = false;
        try {
        	BaseDataMemberHandler.parse(pData, this);
        	// Availability depends on the parsed content, so a well-formed response with no data
        	// still leaves this false.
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
        // Stream-based overload with the same reset, check and timestamp sequence.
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
		URL alertFeedURL = null;
        try {
        	String zipCodeArg = dbLocationRow.getAttribute(DBLocationData.KEY_ATTR_ZIPCODE);

            // The zip attribute fills the {ZIP_ARG} token, so zip 60601 yields ZIP=60601; no other
            // query values are added.
            final String urlString = "http://weather.wdtinc.com/feeds/belo/watchesWarnings2Xml.php?ZIP={ZIP_ARG}"
                    .replace("{ZIP_ARG}", zipCodeArg);
            alertFeedURL = new URL(urlString);
            // Logs the full request URL at debug level.
            Debug.Log.d(TAG, "ALERT FEED URL: "+alertFeedURL);
        }
        catch (MalformedURLException e) {
            // On failure alertFeedURL stays null and is still passed to HttpOperation.
            Debug.Log.e(TAG, "Fail in building Alert url", e);
        }

        // Unlike the health feed, this load is not timed or reported.
        HttpOperation alertHttpOp = new HttpOperation(alertFeedURL);
        alertHttpOp.pipeResponseToParser(this);

		// Of the code shown, only the parse methods can make this true, so it stays false when no
		// parse of the response succeeded with data.
		if (!isAvailable()) {
			Debug.Log.e(TAG, "Error while parsing AlertInfo, clearing partial data and returning default feed");
			clearAll(); // Clear potentially partial data
		}

		return this;
	}

	@Override
	public boolean refreshModelFeed(IDataMember callableParameter, long maxAgeMilliseconds) {
		// Delegates to the task bound to this instance, passing the location row and the maximum
		// age on unchanged.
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
        return FeedTraceTag.ALERT_DATA;
    }

	/**
	 * Expiry as the raw text of the expire_time child.
	 */
	public String getExpireTime() {
		return getElementText(KEY_ELEM_EXPIRE_TIME);
	}

	public String getLocation() {
		return getElementText(KEY_ELEM_LOCATION);
	}
	
	public String getText() {
		return getElementText(KEY_ELEM_TEXT);
	}

	public String getTitle() {
		return getElementText(KEY_ELEM_TITLE);
	}

	/**
	 * Text of the wwa child element.
	 */
	public String getWeatherWatchAdvisory() {
		return getElementText(KEY_ELEM_WWA);
	}

	public String getZipcode() {
		return getElementText(KEY_ELEM_ZIPCODE);
	}

	/**
	 * Reads the boolean and then the long, in the order writeObject writes them; an IO error is
	 * logged and leaves false and 0.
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
     * Serializes through writeObject below; if writing throws, the array may be partial or empty.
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
     * Stores only the availability flag and the update time, without calling defaultWriteObject.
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
