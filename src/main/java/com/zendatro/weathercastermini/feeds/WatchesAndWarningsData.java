/*
 * Holds active watch, warning and advisory data parsed from XML. Six child tags, from zipcode
 * through text, are each stored as a StringElement. Unlike the other feeds, a parse marks the
 * object available whenever it finishes without an exception, whatever the document held.
 * updateModelFeed returns null without fetching, so content arrives only through parse or
 * deserialization. The cache and refresh calls delegate to a FeedUpdateTask bound to this
 * instance, and custom serialization hooks store the flag and the timestamp.
 */
package com.zendatro.weathercastermini.feeds;

import com.zendatro.weathercastermini.saxtypes.StringElement;
import com.zendatro.weathercastermini.util.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WatchesAndWarningsData extends BaseDataMember implements IDataModelBase, IDataMember {

  /**
   * Kept fixed so stored bytes remain readable; a mismatch makes fromByteArray return null.
   */
  private static final long serialVersionUID = -3488820217724629493L;

  /*  ----------  Static Fields ---------- */
    public static final String KEY_ELEM_ZIPCODE         = "zipcode";
    public static final String KEY_ELEM_LOCATION        = "location";
    public static final String KEY_ELEM_TITLE           = "title";
    public static final String KEY_ELEM_WWA             = "wwa";
    public static final String KEY_ELEM_EXPIRE_TIME     = "expire_time";
    public static final String KEY_ELEM_TEXT            = "text";
    /**
     * Root tag passed to the superclass constructor.
     */
    public static final String ELEMENT_TAG              = "active_wwa";

    public static final String TAG = WatchesAndWarningsData.class.getName();

    /*  ----------  Private/Protected Fields ---------- */
    protected boolean            mIsAvailable;
    protected long               mLastUpdateMilliseconds;

    /**
     * Recreated in readObject, since field initializers are skipped during deserialization.
     */
    protected FeedUpdateTask     mFeedUpdateTask = new FeedUpdateTask (this);

    /*  ----------  Methods ---------- */

    /**
     * Constructor
     */
    public WatchesAndWarningsData () {
        super(ELEMENT_TAG);

        // Each child tag is mapped to StringElement, so every field of a warning is kept as plain
        // text.
        CHILD_ELEMENTS.put(KEY_ELEM_ZIPCODE, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_LOCATION, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_TITLE, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_WWA, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_EXPIRE_TIME, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_TEXT, StringElement.class);
    }

    /**
     * Returns null on a corrupt stream, an I/O failure or an unknown class; a stream holding
     * another type throws ClassCastException at the cast.
     */
    public static WatchesAndWarningsData fromByteArray(byte[] data) {
        WatchesAndWarningsData result;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInputStream is = null;
        result = null;
        try {
            is = new ObjectInputStream(bais);
            result = (WatchesAndWarningsData) is.readObject();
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
        return FeedTraceTag.WATCHES;
    }

    @Override
    public long getLastUpdateTime() {
        return mLastUpdateMilliseconds;
    }

    @Override
    public void parse(String pData) {
        mIsAvailable = false;
        // The flag is cleared first, so a caught exception leaves it false and keeps the old
        // timestamp.
        try {
            BaseDataMemberHandler.parse(pData, this);
            // Set true without checking content, so a well-formed document with no warnings still
            // counts as available.
            mIsAvailable = true;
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
        mIsAvailable = false;
        try {
            BaseDataMemberHandler.parse(inputSource, this);
            // Same rule as the String overload: finishing without an exception is enough to mark
            // the data available.
            mIsAvailable = true;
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
        // Refresh work is handed to the task shared with this instance.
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

	@Override
	public String toPrettyString() {
		//stub to satisfy interface requirements
		return null;
	}
	
	/**
	 * Returns null and performs no fetch, so a caller using the result directly gets null.
	 */
	@Override
	public IDataMember updateModelFeed(IDataMember dbLocationRow) {
		return null;
	}
	
    /**
     * Reads the boolean and then the long, matching writeObject's order; on failure the defaults
     * false and 0 remain.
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
     * If writing fails partway, the partial or empty byte array is still returned.
     */
    public byte[] toByteArray() {
        ObjectOutputStream os;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            os = new ObjectOutputStream(baos);
            os.writeObject(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }
    
    /**
     * Writes only this class's flag and timestamp, in the order readObject reads them.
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
