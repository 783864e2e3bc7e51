/*
 * Holds the mega feed as parsed XML, in which the child element named locations becomes a
 * MegaLocations object that getLocations returns. updateModelFeed builds the feed URL from the
 * location row's ZIP code plus an optional override code derived from the row's station. It then
 * hands this object to HttpOperation.pipeResponseToParser and clears it when no data resulted.
 * Freshness checks and background runs go through a FeedUpdateTask that uses this instance as its
 * model, driven by the availability flag and timestamp that parse sets. Custom serialization
 * writes only those two values for this class and rebuilds the task on read.
 */
package com.zendatro.weathercastermini.feeds;

import com.zendatro.weathercastermini.net.HttpOperation;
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

/* *************************************************************************************************
 * Model object for the mega feed.
 ***************************************************************************************************/
public class MegaData extends BaseDataMember implements IDataModelBase, IDataMember
{
  private static final long serialVersionUID = 5231854661788253667L;
  /**
   * Recreated in readObject because writeObject does not save it.
   */
  protected FeedUpdateTask mFeedUpdateTask;
  /**
   * Reset to false when each parse starts, and set from checkContainsData only when parsing throws
   * nothing.
   */
  protected boolean        mIsAvailable;
  /**
   * Set to the current wall-clock time after each parse that throws nothing; FeedUpdateTask
   * compares it with its cutoff.
   */
  protected long           mLastUpdateMilliseconds;

  public static final String ELEMENT_TAG = "mega";
  public static final String KEY_ELEM_LOCATIONS = "locations";

  /* ******************************************************************************************* */
  public MegaData() 
  {
    super(ELEMENT_TAG);

    mFeedUpdateTask = new FeedUpdateTask(this);

    // Maps child elements named locations to MegaLocations, which getLocations relies on when it
    // casts.
    CHILD_ELEMENTS.put(KEY_ELEM_LOCATIONS, MegaLocations.class);
  }

	/* *********************************************************************************************
	 * Do NOT allow override.
	 * @see com.zendatro.weathercastermini.feeds.BaseDataMember#setElementName(java.lang.String)
	 */
	@Override
	public void setElementName(String pValue) {}

  /* **************************STATIC METHODS************************************************************ */
  public static MegaData fromByteArray(byte [] bArray)
  {
      ByteArrayInputStream bais = new ByteArrayInputStream(bArray);

      ObjectInputStream is;

      MegaData result = null;

      try
      {
          is = new ObjectInputStream(bais);

          // Null on corrupt or unreadable input, or input naming an unknown class; a stream
          // holding another class throws a ClassCastException that is not caught.
          result = (MegaData) is.readObject();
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

  /*===========================================================================================*/
	/**
	 * Whether the last parse produced data.
	 *
	 */
  @Override
  public boolean isAvailable()
  {
  	return mIsAvailable;
  }

  /*===========================================================================================*/
	/**
	 * Parses a string of XML data into this object
	 * after a successful parse, the object will be populated
	 * with data
	 *
	 * When passing in a string, be aware that Android runs in UTF-16
	 * meaning each character takes 2 bytes as apposed to one
	 */
  @Override
  public void parse(String data)
  {
  	// Cleared first so that an exception mid-parse leaves the object unavailable and its previous
  	// timestamp untouched.
  	mIsAvailable = false;

      try
      {
          BaseDataMemberHandler.parse(data, this);
          // A well-formed document with no stored data still sets the timestamp but leaves the
          // object unavailable.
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
  public void parse(InputSource data)
  {
  	// Same steps as the String overload, reading from an InputSource instead.
  	mIsAvailable = false;

      try
      {
          BaseDataMemberHandler.parse(data, this);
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
    public String toPrettyString()
    {
        // Returns an empty string, unlike HourlyForecastData, which returns null.
        return "";
    }


  /* ******************************************************************************************* */
  @Override
  public IDataMember updateModelFeed(IDataMember dbLocationRow)
  {
  	URL megaFeedUrl = null;
      try
      {
    	  StringBuilder sb = new StringBuilder();
          String zipCodeArg = dbLocationRow.getAttribute(DBLocationData.KEY_ATTR_ZIPCODE);

          String temp_zip = "http://weather-feeds.example/feeds/app/mega.php?UNITS=us&ZIP={ZIP_ARG}";
          // Example: a ZIP of 12345 gives ...mega.php?UNITS=us&ZIP=12345.
          sb.append(temp_zip.replace("{ZIP_ARG}", zipCodeArg));

          // The row must be a DBLocationData; any other IDataMember throws ClassCastException
          // here, which the MalformedURLException handler does not catch.
          DBLocationData locationDB = (DBLocationData) dbLocationRow;
          String theOverRideCode = BeloUtils.getOverRideCode(locationDB.getStation());
          
          // The override parameter is appended only when BeloUtils returns a code for the station;
          // for example, a code ABC adds &OVERRIDE=ABC after the ZIP.
          if (theOverRideCode != null)
          {
              sb.append("&OVERRIDE=" + theOverRideCode);
          }
          
          megaFeedUrl = new URL(sb.toString());
      }
      catch (MalformedURLException e)
      {
          // On failure megaFeedUrl stays null and is still handed to HttpOperation.
          Debug.Log.e(TAG, "Fail in building Mega Feed forecast url", e);
      }

      // The nanoseconds spent in the HttpOperation call are reported through the superclass.
      long startTime = System.nanoTime();

      HttpOperation megaHttpOp = new HttpOperation(megaFeedUrl);
      megaHttpOp.pipeResponseToParser(this);
      long stopTime = System.nanoTime();

        super.sendEasyTrackerFeedLoadTime(stopTime - startTime);


      // Only parse can set mIsAvailable to true, so this reflects the piped response; the object
      // is cleared when nothing usable arrived, and this is still returned, never null.
      if (! this.isAvailable())
      {
          Debug.Log.e(TAG, "Error parsing MegaFeed, clearing partial and returning empty object");
          this.clearAll();
      }

      return this;
  }
  /* ******************************************************************************************* */
  @Override
  public boolean refreshModelFeed (IDataMember callableParameter, long maxAgeMilliseconds)
  {
  	// True only when the cached data is already fresh; otherwise a background update may start and
  	// false is returned at once.
  	return mFeedUpdateTask.refreshModelFeed(callableParameter, maxAgeMilliseconds);
  }

  /* ******************************************************************************************* */
  @Override
  public boolean refreshModelFeedDelayed(
    IDataMember callableParameter, long maxAgeMilliseconds, long delay, TimeUnit unit
  )
  {
  	// Same as refreshModelFeed, except that a new run starts only after the given delay.
  	return mFeedUpdateTask.refreshModelFeedDelayed(callableParameter, maxAgeMilliseconds, delay, unit);
  }

  /* ******************************************************************************************* */
  @Override
  public IDataMember getCurrentModelFeed(IDataMember dbLocationRow, long maxAgeMilliseconds)
  {
  	// Returns this object when fresh, otherwise waits on the update run; the result is null if the
  	// run fails, is interrupted or is rejected.
  	return mFeedUpdateTask.getCurrentModelFeed(dbLocationRow, maxAgeMilliseconds);
  }

  /* ******************************************************************************************* */
  @Override
  public long getLastUpdateTime() {return mLastUpdateMilliseconds;}

    /* ******************************************************************************************* */
    public FeedTraceTag getFeedTraceTag() {return FeedTraceTag.MEGA;}


  public MegaLocations getLocations()
  {
  	// Casts the element stored under locations, which the constructor registers as MegaLocations.
  	return (MegaLocations) getElement(KEY_ELEM_LOCATIONS);
  }
  
  /* **************************CUSTOM SERIALIZATION******************************************** */
  private void readObject(ObjectInputStream in)
  {
      // Must come first, since the task is not in the stream and must refer to this new instance.
      mFeedUpdateTask = new FeedUpdateTask(this);
      try
      {
          // Reads in the same order writeObject writes: the flag, then the timestamp.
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

      // If writing fails, the bytes buffered so far are returned rather than an error.
      return baos.toByteArray();
  }

  /* ******************************************************************************************* */
  private void writeObject(ObjectOutputStream out) 
  {
      try
      {
          // Only these two values are written for this class, with no defaultWriteObject call, so
          // new fields need matching code here and in readObject.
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
