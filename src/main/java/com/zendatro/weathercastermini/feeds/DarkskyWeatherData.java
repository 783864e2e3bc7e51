/*
 * Fetches a JSON forecast for one location over HTTP and stores it as a tree of attributes and
 * child data members. updateModelFeed builds the request URL from the location row's latitude and
 * longitude, loads the body, and hands it to parse. parse fills the attribute map and child
 * element list that the constructor registered, then sets the availability flag and update time.
 * Refresh and cache-age calls go to a FeedUpdateTask built around this object. Java serialization
 * of this object carries only the availability flag and the update time.
 */
package com.zendatro.weathercastermini.feeds;

import android.util.Pair;

import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.util.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class DarkskyWeatherData extends BaseDataMember implements IDataModelBase, IDataMember {

  /**
   * Darksky's REST URL
   */
  private static final String DARK_SKY_BRIEF = "https://api.forecast.io/forecast/API_KEY/LAT,LON";

  /**
   * Darksky's KEY
   */
  private static final String DARK_SKY_KEY = "YOUR_DARK_SKY_API_KEY";

  /**
   * Time to elapse before firing another request for updated Darksky Feed
   */
  public static final long DARK_SKY_MAX_FEED_AGE = 1000;

  /**
   * XML Element Tag name for this Element
   */
  public static final String ELEMENT_TAG = "dark_sky";

  /**
   * XML Attribute tag for the feed's Latitude
   */
  public static final String KEY_ATTR_LATITUDE = "latitude";

  /**
   * XML Attribute tag for the feed's Longitude
   */
  public static final String KEY_ATTR_LONGITUDE = "longitude";

  /**
   * XML Attribute tag for Location Offset
   */
  public static final String KEY_ATTR_OFFSET = "offset";

  /**
   * XML Attribute tag for Location Timezone
   */
  public static final String KEY_ATTR_TIMEZONE = "timezone";

  /**
   * XML Element Tag for current conditions
   */
  public static final String KEY_ELEM_CURRENT = "currently";

  /**
   * XML Element Tag for daily conditions
   */
  public static final String KEY_ELEM_DAILY = "daily";

  /**
   * XML Element Tag for meta conditions
   */
  public static final String KEY_ELEM_FLAGS = "flags";

  /**
   * XML Element Tag for hourly conditions
   */
  public static final String KEY_ELEM_HOURLY = "hourly";

  /**
   * XML Element Tag for minutely conditions
   */
  public static final String KEY_ELEM_MINUTELY = "minutely";

  /** Serialization ID */
  private static final long serialVersionUID = -4900022119569283089L;

  /**
   * Each placeholder in the template is replaced in turn by String.replace, which swaps every
   * occurrence. For example, latitude "40.7" and longitude "-74.0" give a URL ending in
   * "/40.7,-74.0" after the key segment. The arguments are inserted as given, with no encoding.
   */
  public static String createDarkskyURL(String pLatitude, String pLongitude) {
    String urlString = DARK_SKY_BRIEF.replace("API_KEY", DARK_SKY_KEY);
    urlString = urlString.replace("LAT", pLatitude);
    return urlString.replace("LON", pLongitude);
  }

  public static DarkskyWeatherData fromByteArray(byte[] data) {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    ObjectInputStream is;

    // Stays null when the stream cannot be opened or read, or when the class is unknown. These
    // errors are printed and not rethrown, so callers must check for null.
    DarkskyWeatherData result = null;
    try {
      is = new ObjectInputStream(bais);
      result = (DarkskyWeatherData) is.readObject();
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
   * Whether or not the current feed has an available darksky feed
   */
  protected boolean mIsAvailable;

  /**
   * Long repesenting when the last update for this feed occurred.
   */
  protected long mLastUpdateMilliseconds;
  /**
   * Created in the constructor and again in readObject, because the custom writeObject does not
   * put it in the stream.
   */
  protected FeedUpdateTask mFeedUpdateTask;

  /**
   * Default Constructor
   */
  public DarkskyWeatherData() {
    super(ELEMENT_TAG);

    mFeedUpdateTask = new FeedUpdateTask(this);

    // Only keys registered here are read by parse: four attributes and three child sections. The
    // hourly and flags tags are not registered, so those parts of the response are skipped.
    ATTRIBUTES.add(KEY_ATTR_LATITUDE);
    ATTRIBUTES.add(KEY_ATTR_LONGITUDE);
    ATTRIBUTES.add(KEY_ATTR_OFFSET);
    ATTRIBUTES.add(KEY_ATTR_TIMEZONE);

    CHILD_ELEMENTS.put(KEY_ELEM_MINUTELY, DarkskyMinutelyConditionsData.class);
    CHILD_ELEMENTS.put(KEY_ELEM_CURRENT, DarkskyCurrentConditionsData.class);
    CHILD_ELEMENTS.put(KEY_ELEM_DAILY, DarkskyDailyConditionsData.class);

  }

  @Override
  public Class<? extends IDataMember> getElementType(String elemKey) {
    return DarkskyWeatherData.class;
  }

  @Override
  public Class<? extends DefaultHandler> getTypeHandler() {
    return null;
  }

  @Override
  public boolean isAvailable() {
    return mIsAvailable;
  }

  @Override
  public void setElementName(String pValue) {}

  @Override
  public IDataMember getCurrentModelFeed(IDataMember dbLocationRow, long maxAgeMilliseconds) {
    // The task decides whether a cached or refreshed feed is returned, working on this object.
    return mFeedUpdateTask.getCurrentModelFeed(dbLocationRow, maxAgeMilliseconds);
  }

  @Override
  public FeedTraceTag getFeedTraceTag() {
    return FeedTraceTag.DARKSKY;
  }

  @Override
  public long getLastUpdateTime() {
    return mLastUpdateMilliseconds;
  }

  @Override
  public void parse(String pData) {
    // Clear the flags
    mIsAvailable = false;

    // The flag is cleared before this block, so a JSONException on the top-level object leaves the
    // feed marked unavailable.
    try {
      JSONObject jsonObject = new JSONObject(pData);

      // Fill in the ATTRIBUTE_VALUES mapping
      Iterator<String> tagItor = ATTRIBUTES.iterator();
      String tag;
      while (tagItor.hasNext()) {
        tag = tagItor.next();
        if (jsonObject.has(tag)) {
          // Values are read with getString, so numeric JSON fields such as latitude are stored as
          // text. Keys absent from the response keep any value stored earlier.
          ATTRIBUTE_VALUES.put(tag, jsonObject.getString(tag));
        }
      }

      // Fill in the ELEMENTS Element
      tagItor = CHILD_ELEMENTS.keySet().iterator();
      // Each registered child section present in the response is parsed into its own object and
      // appended to ELEMENT_VALUES. Pairs from an earlier parse are not removed here.
      while (tagItor.hasNext()) {
        tag = tagItor.next();
        if (jsonObject.has(tag)) {
          try {
            JSONObject element = jsonObject.getJSONObject(tag);
            DarkskyMinutelyConditionsData toAdd = new DarkskyMinutelyConditionsData();
            toAdd.parse(element);
            ELEMENT_VALUES.add(new Pair<String, IDataMember>(tag, toAdd));
          } catch (JSONException error) {
            // A bad child section is logged and skipped. The loop continues, and the feed is still
            // marked available afterwards.
            Debug.Log.e(TAG,
                "Error parsing DarkskyWeatherData on Minutely Conditions:" + error.getMessage());
          }
        }
      }

      // Set the ready flag
      mIsAvailable = true;

      // Set the last update time
      mLastUpdateMilliseconds = System.currentTimeMillis();

    } catch (JSONException error) {
      // Reached when the body is not a JSON object. Availability stays false and the update time
      // is left unchanged.
      Debug.Log.e(ELEMENT_TAG, "JSONException while parsing CMSWeather feed", error);
    }

  }

  @Override
  public void parse(InputSource inputSource) {
    // Only string input is handled; passing an InputSource raises this exception.
    throw new UnsupportedOperationException("Not supported for JSON objects yet");
  }

  @Override
  public boolean refreshModelFeed(IDataMember callableParameter, long maxAgeMilliseconds) {
    return mFeedUpdateTask.refreshModelFeed(callableParameter, maxAgeMilliseconds);
  }

  @Override
  public boolean refreshModelFeedDelayed(IDataMember callableParameter, long maxAgeMilliseconds,
      long delay, TimeUnit unit) {
    return mFeedUpdateTask.refreshModelFeedDelayed(callableParameter, maxAgeMilliseconds, delay,
        unit);
  }

  @Override
  public String toPrettyString() {
    return null;
  }

  @Override
  public IDataMember updateModelFeed(IDataMember dbLocationRow) {

    URL darkskyFeed = null;
    try {
      String urlString = createDarkskyURL(dbLocationRow.getAttribute(KEY_ATTR_LATITUDE),
          dbLocationRow.getAttribute(KEY_ATTR_LONGITUDE));
      darkskyFeed = new URL(urlString);
    } catch (MalformedURLException error) {
      Debug.Log.e(ELEMENT_TAG, "Fail in building hourly forecast url", error);
    }

    HttpOperation darkskyHttpOp = new HttpOperation(darkskyFeed);
    String darkskyResponse = darkskyHttpOp.loadResponseBody();

    // check if something went wrong http-wise
    if (HttpURLConnection.HTTP_OK == darkskyHttpOp.getResponseCode() && darkskyResponse != null) {
      // Parsing runs only for an HTTP 200 response that has a body.
      parse(darkskyResponse);
    } else {
      Debug.Log.e(ELEMENT_TAG, "Error Getting Darksky Feed!");
    }

    // if the feed could not be parsed, reset to an empty object
    if (!isAvailable()) {
      // When the feed is not marked available, clearAll empties the data so the caller gets an
      // empty object. This object is returned either way.
      Debug.Log.e(ELEMENT_TAG,
          "Parser errored out while attempting to read feed, resetting to empty object");
      clearAll();
    }

    return this;
  }

  public DarkskyCurrentConditionsData getCurrentConditions() {
    return (DarkskyCurrentConditionsData) getElement(KEY_ELEM_CURRENT);
  }

  public DarkskyDailyConditionsData getDailyConditions() {
    return (DarkskyDailyConditionsData) getElement(KEY_ELEM_DAILY);
  }

  public String getLatitude() {
    return getAttribute(KEY_ATTR_LATITUDE);
  }

  public String getLongitude() {
    return getAttribute(KEY_ATTR_LONGITUDE);
  }

  /**
   * Keeps the order of getAllElements and drops any element that is not a minutely conditions
   * object. The list is sized to the element count up front.
   */
  public List<DarkskyMinutelyConditionsData> getMinuteByMinuteConditions() {
    List<IDataMember> elements = getAllElements();
    List<DarkskyMinutelyConditionsData> result = new ArrayList<DarkskyMinutelyConditionsData>(
        elements.size());
    Iterator<IDataMember> itor = elements.iterator();
    IDataMember dataMember;
    while (itor.hasNext()) {
      dataMember = itor.next();
      if (dataMember instanceof DarkskyMinutelyConditionsData) {
        result.add((DarkskyMinutelyConditionsData) dataMember);
      }
    }
    return result;
  }

  public String getOffset() {
    return getAttribute(KEY_ATTR_OFFSET);
  }

  public String getTimezone() {
    return getAttribute(KEY_ATTR_TIMEZONE);
  }

  /**
   * Rebuilds the update task, then reads the two fields in the order writeObject wrote them. A
   * read error is logged and leaves the default values.
   */
  private void readObject(ObjectInputStream in) {
    mFeedUpdateTask = new FeedUpdateTask(this);
    try {
      mIsAvailable = in.readBoolean();
      mLastUpdateMilliseconds = in.readLong();
    } catch (IOException error) {
      Debug.Log.e(TAG, "IO Error while deserializing object!");
    }
  }

  /**
   * Returns whatever bytes were written, so after an IOException the array may be empty or
   * partial.
   */
  public byte[] toByteArray() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream os;
    try {
      os = new ObjectOutputStream(baos);
      os.writeObject(this);
    } catch (IOException error) {
      error.printStackTrace();
    }

    return baos.toByteArray();
  }

  /**
   * Writes the availability flag and then the update time. readObject must read them in this same
   * order.
   */
  private void writeObject(ObjectOutputStream out) {
    try {
      out.writeBoolean(mIsAvailable);
      out.writeLong(mLastUpdateMilliseconds);
    } catch (IOException error) {
      Debug.Log.d(TAG, "IO Error while serializing object!");
      error.printStackTrace();
    }

  }

}
