/*
 * Holds the hourly forecast feed as a tree of parsed XML elements, in which children named
 * location become LocationElement objects. updateModelFeed builds the feed URL from a location
 * row's ZIP code, hands this object to HttpOperation.pipeResponseToParser, and clears the object
 * when no data resulted. Freshness checks and background runs are delegated to a FeedUpdateTask
 * built around this instance, which reads the availability flag and update timestamp set by parse.
 * Custom Java serialization writes only those two values for this class's own fields and rebuilds
 * the update task on read.
 */
package com.zendatro.weathercastermini.feeds;

import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.saxtypes.LocationElement;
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

public class HourlyForecastData extends BaseDataMember implements IDataModelBase, IDataMember
{

	private static final long serialVersionUID = 6730093573946716592L;
	public static final String ELEMENT_TAG = "locations";
	/**
	 * Created in the constructor and again in readObject, because custom serialization does not
	 * write it.
	 */
	protected FeedUpdateTask mFeedUpdateTask;
	/**
	 * True only after a parse whose result checkContainsData accepted; it is reset to false at the
	 * start of every parse.
	 */
	protected boolean mIsAvailable;
	/**
	 * Wall-clock time of the last parse that finished without an exception; FeedUpdateTask
	 * compares it against its cutoff.
	 */
	protected long mLastUpdateMilliseconds;
	public static final String KEY_ELEM_LOCATION = "location";

	/* ******************************************************************************************* */
	public HourlyForecastData()
	{
		super(ELEMENT_TAG);
		mFeedUpdateTask = new FeedUpdateTask(this);
		// Registers LocationElement as the type for child elements named location in the inherited
		// CHILD_ELEMENTS map.
		CHILD_ELEMENTS.put(KEY_ELEM_LOCATION, LocationElement.class);
	}

	/* **************************STATIC METHODS************************************************************ */
	public static HourlyForecastData fromByteArray(byte [] bArray)
	{
	    ByteArrayInputStream bais = new ByteArrayInputStream(bArray);

	    ObjectInputStream is;
	    HourlyForecastData result = null;

        try
        {
            is = new ObjectInputStream(bais);
            // Returns null when the bytes are corrupt or unreadable, or name an unknown class; a
            // stream holding another class raises ClassCastException, which is not caught here.
            result = (HourlyForecastData) is.readObject();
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

	    return result;
	}

	/* ******************************************************************************************* */
  @Override
  public boolean isAvailable()
  {
  	return mIsAvailable;
  }

	/* *********************************************************************************************
	 * Do NOT allow override.
	 * @see com.zendatro.weathercastermini.feeds.BaseDataMember#setElementName(java.lang.String)
	 */
	@Override
	public void setElementName(String pValue) {}

	/* ******************************************************************************************* */
	public IDataMember getCurrentModelFeed(IDataMember callableValue, long defaultMaxAgeMilliseconds)
	{
		// Returns the cached object at once when it is fresh, and otherwise waits on the current
		// update run; see FeedUpdateTask for when a new run is started.
		return mFeedUpdateTask.getCurrentModelFeed(callableValue, defaultMaxAgeMilliseconds);
	}

    /* ******************************************************************************************* */
    public FeedTraceTag getFeedTraceTag()
    {
        return FeedTraceTag.HOURLY;
    }

	/* ******************************************************************************************* */
  @Override
  public long getLastUpdateTime()
  {
  	return mLastUpdateMilliseconds;
  }

	/* ******************************************************************************************* */
  @Override
  public void parse(String pData)
  {
  	// Cleared first so that an exception during parsing leaves the object reported as unavailable.
  	mIsAvailable = false;

      try
      {
          BaseDataMemberHandler.parse(pData, this);
          // Availability depends on whether any data was stored, so a well-formed but empty
          // document still leaves the object unavailable while its timestamp moves forward.
          mIsAvailable = checkContainsData();
          mLastUpdateMilliseconds = System.currentTimeMillis();
      }
      catch (IOException ex)
      {
          Debug.Log.e(TAG, "IOException while attempting to parse SAX Data", ex);
      }
      catch (SAXException ex)
      {
          Debug.Log.e(TAG, "SAXException while attempting to parse SAX Data", ex);
      }
      catch (ParserConfigurationException ex)
      {
          Debug.Log.e(TAG, "ParserConfigurationError while attempting to parse SAX Data", ex);
      }
  }

  @Override
  public void parse(InputSource pData)
  {
  	// Same sequence as the String overload: reset the flag, parse, then set availability and
  	// timestamp only if nothing was thrown.
  	mIsAvailable = false;

      try
      {
          BaseDataMemberHandler.parse(pData, this);
          mIsAvailable = checkContainsData();
          mLastUpdateMilliseconds = System.currentTimeMillis();
      }
      catch (IOException ex)
      {
          Debug.Log.e(TAG, "IOException while attempting to parse SAX Data", ex);
      }
      catch (SAXException ex)
      {
          Debug.Log.e(TAG, "SAXException while attempting to parse SAX Data", ex);
      }
      catch (ParserConfigurationException ex)
      {
          Debug.Log.e(TAG, "ParserConfigurationError while attempting to parse SAX Data", ex);
      }
  }

	/* ******************************************************************************************* */
	public boolean refreshModelFeed(IDataMember dbLocationRow, long defaultMaxAgeMilliseconds)
	{
		// Returns true only when the cached data is already fresh; otherwise an update may start
		// in the background and false comes back without waiting.
		return mFeedUpdateTask.refreshModelFeed(dbLocationRow, defaultMaxAgeMilliseconds);
	}

	/* ******************************************************************************************* */
	public boolean refreshModelFeedDelayed(
	    IDataMember dbLocationRow, long maxAgeMilliseconds, long delay, TimeUnit unit
    )
	{
		return mFeedUpdateTask.refreshModelFeedDelayed(dbLocationRow, maxAgeMilliseconds, delay, unit);
	}

    /* ******************************************************************************************* */
    public String toPrettyString()
    {
        // Returns null rather than text, so callers must check the result before using it.
        return null;
    }


	/* ******************************************************************************************* */
  @Override
  public IDataMember updateModelFeed(IDataMember dbLocationRow)
  {
  	URL hourlyFeed = null;
      try
      {
          // The row's ZIP attribute replaces the placeholder; for example, a ZIP of 12345 gives
          // ...hourlyForecast2Xml.php?UNITS=us&ZIP=12345.
          String zipCodeArg = dbLocationRow.getAttribute(DBLocationData.KEY_ATTR_ZIPCODE);

          String temp_zip = "http://weather-feeds.example/feeds/app/hourlyForecast2Xml.php?UNITS=us&ZIP={ZIP_ARG}";
          String updated_zip = temp_zip.replace("{ZIP_ARG}", zipCodeArg);

          hourlyFeed = new URL(updated_zip);
      }
      catch (MalformedURLException e)
      {
          // On failure hourlyFeed stays null and is still passed to HttpOperation below.
          Debug.Log.e(TAG, "Fail in building hourly forecast url", e);
      }

        // The elapsed nanoseconds around the HttpOperation call are passed to the superclass for
        // reporting.
        long startTime = System.nanoTime();
        HttpOperation hourlyHttpOp = new HttpOperation(hourlyFeed);
        hourlyHttpOp.pipeResponseToParser(this);
        long stopTime = System.nanoTime();

        super.sendEasyTrackerFeedLoadTime(stopTime - startTime);

      // mIsAvailable can become true only inside parse, so this check reflects whether the piped
      // response produced data; any partial content is cleared, and the same now-empty object is
      // still returned rather than null.
      if (! this.isAvailable())
      {
          Debug.Log.e(TAG, "Error while parsing Hourly Feed, clearing partial and returning empty object");
          this.clearAll();
      }

      return this;
  }

	/* ******************************************************************************************* */
	 public List<LocationElement> getForecasts()
	 {
		 List<IDataMember> elements = getAllElements();

		 // Only LocationElement children are kept, in their stored order, and any other element
		 // type is skipped; the list is sized for all elements, so it may have spare capacity.
		 List<LocationElement> result = new ArrayList<LocationElement>(elements.size());

		 IDataMember dataMember;

		 for (Iterator<IDataMember> itor = elements.iterator();itor.hasNext();)
		 {
			 dataMember = itor.next();
			 if (dataMember instanceof LocationElement)
			 {
				 result.add((LocationElement)dataMember);
			 }
		 }

		 return result;
	 }

    /* **************************CUSTOM SERIALIZATION******************************************** */
    private void readObject(ObjectInputStream in)
    {
        // Rebuilt first because the task is not in the stream and must point at this deserialized
        // instance.
        mFeedUpdateTask = new FeedUpdateTask(this);
        try
        {
            // Reads the two values in the order writeObject wrote them; changing either method
            // alone makes old and new bytes unreadable to each other.
            mIsAvailable          = in.readBoolean();
            mLastUpdateMilliseconds = in.readLong();
        }
        catch (IOException e)
        {
            Debug.Log.e(TAG, "IO Error while deserializing object!");
        }
    }

    /* ******************************************************************************************* */
    public byte[] toByteArray()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream os;

        try
        {
            os = new ObjectOutputStream(baos);
            os.writeObject(this);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // If writing fails, whatever bytes reached the buffer are returned instead of an
        // exception.
        return baos.toByteArray();
    }

    /* ******************************************************************************************* */
    private void writeObject(ObjectOutputStream out) 
    {
        try
        {
            // Writes only these two values for this class's own fields, without
            // defaultWriteObject, so any field added here must be written and read in both
            // methods.
            out.writeBoolean(mIsAvailable);

            out.writeLong(mLastUpdateMilliseconds);
        }
        catch (IOException e)
        {
            Debug.Log.d(TAG, "IO Error while serializing object!");
            e.printStackTrace();
        }
    }
}
