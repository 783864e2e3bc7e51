package com.zendatro.weathercastermini.feeds;

import android.os.Bundle;

import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.saxtypes.ContentElement;
import com.zendatro.weathercastermini.saxtypes.NameElement;
import com.zendatro.weathercastermini.saxtypes.RSSChannelItemElement;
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
 * Channel model parsed from XML through BaseDataMemberHandler. It is filled from the feed URL of a
 * CMS tile and stored back into that tile under ELEMENT_TAG.
 */
public class ExtendedChannelData extends BaseDataMember implements IDataMember,
    IDataModelBase {

  public static final String ELEMENT_TAG = "channel";

  /** XML Element Tag for the channel item of the Current Content Item */
  public static final String KEY_ELEM_CHANNEL_ITEM = "item";

  /** XML Element Tag for the content of the Current Content Item */
  public static final String KEY_ELEM_CONTENT = "content";

  /** XML Element Tag for the copyright of the Current Content Item */
  public static final String KEY_ELEM_COPYRIGHT = "copyright";

  /** XML Element Tag for the description of the Current Content Item */
  public static final String KEY_ELEM_DESCRIPTION = "description";

  /** XML Element Tag for the language of the Content Item */
  public static final String KEY_ELEM_LANGUAGE = "language";

  /** XML Element Tag for the link of the Current Content Item */
  public static final String KEY_ELEM_LINK = "link";

  /** XML Element Tag for the name of the Current Content Item */
  public static final String KEY_ELEM_NAME = "name";

  /** XML Element Tag for the date this content was published */
  public static final String KEY_ELEM_PUB_DATE = "pubDate";

  /** XML Element Tag for the title of the Current Content Item */
  public static final String KEY_ELEM_TITLE = "title";

  /** Serialization ID */
  private static final long serialVersionUID = -7457390174827424882L;

  public static final String TAG = ExtendedChannelData.class.getName();

  public static ExtendedChannelData fromByteArray(byte[] data) {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    ObjectInputStream is;

    ExtendedChannelData result = null;
    try {
      is = new ObjectInputStream(bais);
      result = (ExtendedChannelData) is.readObject();
    } catch (StreamCorruptedException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }

    return result;
  }

  /** Flag representing if this data object contains data */
  protected boolean mIsAvailable;

  /**
   * Long repesenting when the last update for this feed occurred.
   */
  protected long mLastUpdateMilliseconds;

  protected FeedUpdateTask mFeedUpdateTask;

  /**
   * Maps each channel child tag to its element class. The typed getters below cast to these
   * classes, so a change here must match them.
   */
  public ExtendedChannelData() {
    super(ELEMENT_TAG);
    mFeedUpdateTask = new FeedUpdateTask(this);

    CHILD_ELEMENTS.put(KEY_ELEM_NAME, NameElement.class);
    CHILD_ELEMENTS.put(KEY_ELEM_TITLE, StringElement.class);
    CHILD_ELEMENTS.put(KEY_ELEM_COPYRIGHT, StringElement.class);
    CHILD_ELEMENTS.put(KEY_ELEM_LINK, StringElement.class);
    CHILD_ELEMENTS.put(KEY_ELEM_CONTENT, ContentElement.class);
    CHILD_ELEMENTS.put(KEY_ELEM_LANGUAGE, StringElement.class);
    CHILD_ELEMENTS.put(KEY_ELEM_PUB_DATE, StringElement.class);
    CHILD_ELEMENTS.put(KEY_ELEM_DESCRIPTION, StringElement.class);
    CHILD_ELEMENTS.put(KEY_ELEM_CHANNEL_ITEM, RSSChannelItemElement.class);

  }

  /**
   * The bundle is ignored. This behaves the same as the default constructor.
   */
  public ExtendedChannelData(Bundle bundle) {
    this();
  }

  @Override
  public boolean isAvailable() {
    return mIsAvailable;
  }

  @Override
  public IDataMember getCurrentModelFeed(IDataMember dbLocationRow, long maxAgeMilliseconds) {
    return mFeedUpdateTask.getCurrentModelFeed(dbLocationRow, maxAgeMilliseconds);
  }

  @Override
  public FeedTraceTag getFeedTraceTag() {
    return FeedTraceTag.EXTENDED;
  }

  @Override
  public long getLastUpdateTime() {
    return mLastUpdateMilliseconds;
  }

  /**
   * The flag is cleared first so that any parser exception leaves it false. Availability comes
   * from checkContainsData, not from the lack of errors. The update time is set whenever parsing
   * finishes, even when no data was found.
   */
  @Override
  public void parse(String pData) {
    // Clear the flags
    mIsAvailable = false;

    try {
      BaseDataMemberHandler.parse(pData, this);
      mIsAvailable = checkContainsData();

      // If we were able to parse this data, then set the update time
      mLastUpdateMilliseconds = System.currentTimeMillis();
    } catch (IOException error) {
      Debug.Log.e(TAG, "IOException while attempting to parse SAX Data", error);
    } catch (SAXException error) {
      Debug.Log.e(TAG, "SAXException while attempting to parse SAX Data", error);
    } catch (ParserConfigurationException error) {
      Debug.Log.e(TAG, "ParserConfigurationError while attempting to parse SAX Data", error);
    }

  }

  /**
   * Same rules as parse(String), for a stream source.
   */
  @Override
  public void parse(InputSource inputSource) {
    // Clear the flags
    mIsAvailable = false;

    try {
      BaseDataMemberHandler.parse(inputSource, this);
      mIsAvailable = checkContainsData();

      // If we were able to parse this data, then set the update time
      mLastUpdateMilliseconds = System.currentTimeMillis();
    } catch (IOException error) {
      Debug.Log.e(TAG, "IOException while attempting to parse SAX Data", error);
    } catch (SAXException error) {
      Debug.Log.e(TAG, "SAXException while attempting to parse SAX Data", error);
    } catch (ParserConfigurationException error) {
      Debug.Log.e(TAG, "ParserConfigurationError while attempting to parse SAX Data", error);
    }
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

  /**
   * Only IMAGE_GALLERY tiles (rss attribute) and VIDEO tiles (url attribute) are accepted. Any
   * other tile, including a non-CMS member, raises IllegalArgumentException. That exception is not
   * caught here, so no load time is sent for it.
   */
  @Override
  public IDataMember updateModelFeed(IDataMember tileInfo) {
    long startTime = System.nanoTime();
    try {
      String attributeName = null;
      if (tileInfo instanceof CMSDataMember) {
        CMSDataMember.CMSTileType type = ((CMSDataMember) tileInfo).getElementType();
        if (type.equals(CMSDataMember.CMSTileType.IMAGE_GALLERY)) {
          attributeName = CMSDataMember.KEY_ATTR_RSS;
        } else if (type.equals(CMSDataMember.CMSTileType.VIDEO)) {
          attributeName = CMSDataMember.KEY_ATTR_URL;
        }
      }

      if (attributeName == null) {
        throw new IllegalArgumentException("Only Video and ImageGallery feeds can curently merge");
      }

      URL feedURL = new URL(tileInfo.getAttribute(attributeName));
      HttpOperation imageGalleryOp = new HttpOperation(feedURL);
      imageGalleryOp.pipeResponseToParser(this);

      // TODO: Refactor this; Either we always require the temp channel object
      // to be stored inside the tile object, or we always return a clone of it
      tileInfo.storeElement(ExtendedChannelData.ELEMENT_TAG, this);

      // check if something went wrong while parsing
      if (!isAvailable()) {
        Debug.Log.e(TAG, "Error while parsing ExtendedChannelData. Clearing partial and "
            + "returning empty object");
        this.clearAll();
      } else {
        // If everything went ok, then put this object inside the DataMember
        tileInfo.storeElement(ExtendedChannelData.ELEMENT_TAG, this);
      }
    } catch (MalformedURLException error) {
      // With a bad URL nothing is fetched or parsed, so the flag and data keep their earlier
      // state. The load time is still sent below.
      Debug.Log.e(TAG, "Malformed URL in tile element!:" + tileInfo.getElementName());

    }

    // Send Easy Tracker Message
    long stopTime = System.nanoTime();
    // Elapsed System.nanoTime difference across the fetch and parse. For example, 250 ms is sent
    // as 250,000,000.
    sendEasyTrackerFeedLoadTime(stopTime - startTime);

    return this;
  }

  public RSSChannelItemElement getChannelItem() {
    return (RSSChannelItemElement) this.getElement(KEY_ELEM_CHANNEL_ITEM);
  }

  public ContentElement getContent() {
    return (ContentElement) this.getElement(KEY_ELEM_CONTENT);
  }

  public String getCopyright() {
    return getElementText(KEY_ELEM_COPYRIGHT);
  }

  public String getDescription() {
    return getElementText(KEY_ELEM_DESCRIPTION);
  }

  public String getLanguage() {
    return getElementText(KEY_ELEM_LANGUAGE);
  }

  public String getLink() {
    return getElementText(KEY_ELEM_LINK);
  }

  public NameElement getName() {
    return (NameElement) this.getElement(KEY_ELEM_NAME);
  }

  public String getPubDate() {
    return getElementText(KEY_ELEM_PUB_DATE);
  }

  public String getTitle() {
    return getElementText(KEY_ELEM_TITLE);
  }

  /**
   * Reads exactly what writeObject writes, in the same order: boolean, then long. On IOException
   * the fields stay false and 0, and only the update task is rebuilt.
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
   * Errors are printed, not thrown, so the bytes returned may be incomplete. Read them back with
   * fromByteArray.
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
   * The write order must match readObject: the availability boolean, then the update time as a
   * long.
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
