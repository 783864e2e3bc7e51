/*
 * Holds the current list of tropical storms parsed from one fixed XML feed whose root tag is
 * storms and whose children are storm elements. updateModelFeed ignores the location, fetches that
 * feed and parses it into this object, reports the load time, and clears content when the parse
 * left it unavailable. getStorms picks the StormElement children out of everything parsed.
 * getViewData narrows them to storms that have observation points in basin L. The cache and
 * refresh calls delegate to a FeedUpdateTask bound to this instance. Serialization hooks store the
 * availability flag and the last update time.
 */
package com.zendatro.weathercastermini.feeds;

import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.saxtypes.StormElement;
import com.zendatro.weathercastermini.util.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class StormsData extends BaseDataMember
		implements IDataModelBase, IDataMember {

    /**
     * Fixed so that saved bytes keep deserializing; a change makes fromByteArray return null for
     * data saved earlier.
     */
    private static final long serialVersionUID = 358810514394708717L;

	/***********************************************************************************************
	 * Constants
	 **********************************************************************************************/
    public static final String KEY_ELEM_STORM = "storm";
    /**
     * Root tag passed to the superclass; each storm child is registered in the constructor.
     */
    public static final String ELEMENT_TAG = "storms";

    /***********************************************************************************************
     * Data Members
     **********************************************************************************************/
    protected boolean            	 mIsAvailable;
    /**
     * Milliseconds since the epoch of the last parse that finished without an exception; 0 until
     * then.
     */
    protected long               	 mLastUpdateMilliseconds;

    /**
     * Rebuilt in readObject because field initializers do not run during deserialization.
     */
    protected FeedUpdateTask         mFeedUpdateTask = new FeedUpdateTask (this);
    
    /***********************************************************************************************
     * Methods
     **********************************************************************************************/
    public StormsData() {
        super(ELEMENT_TAG);
        CHILD_ELEMENTS.put(KEY_ELEM_STORM, StormElement.class);
    }

    /**
     * Any corrupt, unreadable or unknown-class stream yields null instead of an exception; a
     * stream holding a different type still fails at the cast.
     */
    public static StormsData fromByteArray(byte[] data) {
        StormsData result;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInputStream is = null;
        result = null;
        try {
            is = new ObjectInputStream(bais);
            result = (StormsData) is.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
        return result;
    }    

    /**
     * Collects the view data of observed storms in basin "L".
     */
    public StormsViewData getViewData() {
    	// Walks the storms in parse order and keeps a storm only if it has at least one
    	// observation track point and its basin equals L, ignoring case. A storm with a null basin
    	// is dropped.
    	StormsViewData viewData = new StormsViewData();
    	List<StormElement> stormElements = this.getStorms();
    	for (StormElement stormElement : stormElements) {
    		StormViewData stormData = stormElement.getViewData();
    		if (stormData.mObservationTrack.size() > 0) {
    			if (stormData.mBasin != null
    				&& stormData.mBasin.equalsIgnoreCase("L")) {
    				// Example: three tracked storms with basins L, E and l give a result holding
    				// the first and third.
    				viewData.storms.add(stormData);
    			}
    			
    		}
    	}
    	
    	return viewData;
    }


	@Override
	public void setElementName(String pValue) {
        //  Do Nothing
	}

	@Override
	public boolean isAvailable() {
        return mIsAvailable;
	}

	@Override
	public void parse(String pData) {
        // Need to make sure we always set mIsAvailable
        mIsAvailable = false;
        try {
            // Availability is cleared beforehand, so an exception leaves it false; on success it
            // is set from checkContainsData, and then the time is stamped.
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
	public void parse(InputSource inputSource) {
        // Need to make sure we always set mIsAvailable
        mIsAvailable = false;
		try {
            // Same flow as the String overload, reading from an InputSource.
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

	/**
	 * Returns null, so callers must not rely on a printable form.
	 */
	@Override
	public String toPrettyString() {
		//satisfy interface requirements
		return null;
	}

	@Override
	public IDataMember updateModelFeed(IDataMember dbLocationRow) {
	    URL stormsFeedUrl = null;
	    try {
	        // One address for every call; dbLocationRow is not used by this method.
	        stormsFeedUrl = new URL("http://weather.wdtinc.com/feeds/belo/tropical_systems.xml");
	    } catch (MalformedURLException e) {
	        Debug.Log.e(TAG, "Fail in building current storms url", e);
	    }
	    // The timed span covers both the download and the parse into this object.
	    long startTime = System.nanoTime();
	    HttpOperation currentHttpOp = new HttpOperation(stormsFeedUrl);
	    currentHttpOp.pipeResponseToParser(this);
	    long stopTime = System.nanoTime();

	    // Send EasyTracker data on this feed's actual load time
	    sendEasyTrackerFeedLoadTime(stopTime - startTime);

	    // mIsAvailable is set only by parse and readObject, so this reflects the latest parse;
	    // clearAll discards partial storms before this instance is returned.
	    if (!this.isAvailable()) {
	        Debug.Log.e(TAG, "Parser errored out while attempting to read feed, resetting to empty object");
	        clearAll();
	    }
	    return this;
	}

	@Override
	public boolean refreshModelFeed(IDataMember callableParameter,
			long maxAgeMilliseconds) {
		// Caching and refresh timing are handled by the task shared with this instance.
		return mFeedUpdateTask.refreshModelFeed(callableParameter, maxAgeMilliseconds);
	}

	@Override
	public boolean refreshModelFeedDelayed(IDataMember callableParameter,
			long maxAgeMilliseconds, long delay, TimeUnit unit) {
		return mFeedUpdateTask.refreshModelFeedDelayed(callableParameter, maxAgeMilliseconds, delay, unit);
	}

	@Override
	public IDataMember getCurrentModelFeed(IDataMember dbLocationRow,
			long maxAgeMilliseconds) {
		return mFeedUpdateTask.getCurrentModelFeed(dbLocationRow, maxAgeMilliseconds);
	}

	@Override
	public long getLastUpdateTime() {
        return mLastUpdateMilliseconds;
	}

	@Override
	public FeedTraceTag getFeedTraceTag() {
        return FeedTraceTag.STORMS;
	}

	/**
	 * Filters getAllElements down to StormElement instances, keeping their order. The list is
	 * sized for every element, so children of other types just leave unused capacity; with nothing
	 * parsed the result is an empty list.
	 */
	public List<StormElement> getStorms() {
        List<IDataMember> elements = getAllElements();
        List<StormElement> result = new ArrayList<StormElement>(elements.size());

        Iterator<IDataMember> itor = elements.iterator();

        while (itor.hasNext()) {
            IDataMember dataMember = itor.next();
            if (dataMember instanceof StormElement) {
                result.add((StormElement)dataMember);
            }
        }

        return result;
	}

    /**
     * Must read the boolean and then the long, matching writeObject; if reading fails, the
     * defaults false and 0 are kept.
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
     * On an IOException this returns whatever was written before the failure, which may be empty.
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
     * Writes this class's two values in the order readObject expects them.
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
