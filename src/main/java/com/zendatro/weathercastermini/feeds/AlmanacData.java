/*
 * Holds an almanac feed as a tree of parsed elements whose top tag is fixed and whose registered
 * child type is a location element. updateModelFeed builds a request from today's date and a ZIP
 * code taken from a location row, and pipes the response into this object. It then fetches the
 * next day's feed into a temporary instance and grafts that feed's day element under this object's
 * first location. parse records whether anything was stored and when, which isAvailable and
 * getLastUpdateTime report. Refresh calls go through a FeedUpdateTask bound to this instance, and
 * the byte-array helpers round-trip the object through Java serialization.
 */
package com.zendatro.weathercastermini.feeds;

import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.saxtypes.AlmanacLocationElement;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AlmanacData extends BaseDataMember implements IDataMember, IDataModelBase {
    private static final long serialVersionUID = -2132043986640193107L;
    public static final String ELEMENT_TAG = "locations";
    public static final String KEY_ELEM_LOCATION = "location";
    /*******************************************************
     * Updating Code for DataModelBase
     *******************************************************/
    protected long mLastUpdateMilliseconds;
    /**
     * Only parse and readObject set this flag. It is false while a parse runs and after any parse
     * that threw or stored nothing. mLastUpdateMilliseconds above holds the wall-clock time of the
     * last parse that completed without an exception.
     */
    protected boolean mIsAvailable;
    /**
     * One task is shared by all refresh methods. writeObject does not save it, and field
     * initializers do not run when a Serializable object is read back, so readObject builds a new
     * one.
     */
    protected FeedUpdateTask mFeedUpdateTask = new FeedUpdateTask(this);

    public AlmanacData() {
        super(ELEMENT_TAG);
        // Lets storeElement accept location children, as long as each value is an
        // AlmanacLocationElement instance.
        this.CHILD_ELEMENTS.put(KEY_ELEM_LOCATION, AlmanacLocationElement.class);
    }

    /**
     * Prints the stack trace and returns null when the bytes are not a readable serialized stream.
     * A stream holding some other class throws ClassCastException from the cast instead.
     */
    public static AlmanacData fromByteArray(byte[] data){
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        AlmanacData result = null;
        try {
            ObjectInputStream is = new ObjectInputStream(bais);
            result = (AlmanacData) is.readObject();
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
    public void setElementName(String pValue){
        // Do nothing.  Name should always be "locations"
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public void parse(String pData) {
        // The flag is cleared first, so a parse that throws leaves the object reported as
        // unavailable. The timestamp advances only when the parse completes.
        mIsAvailable = false;
        try {
            BaseDataMemberHandler.parse(pData, this);
            mIsAvailable = checkContainsData();
            mLastUpdateMilliseconds = System.currentTimeMillis();
        }
        catch (IOException e) {
            Debug.Log.e(TAG, "IOException while attempting to parse SAX Data", e);
        }
        catch (SAXException e) {
            Debug.Log.e(TAG, "SAXException while attempting to parse SAX Data", e);
        }
        catch (ParserConfigurationException e) {
            Debug.Log.e(TAG, "ParserConfigurationError while attempting to parse SAX Data", e);
        }
    }

    /**
     * Same flow as the String overload, but reads from an already open source.
     */
    public void parse(InputSource inputSource) {
        mIsAvailable = false;
        try {
            BaseDataMemberHandler.parse(inputSource, this);
            mIsAvailable = checkContainsData();
            mLastUpdateMilliseconds = System.currentTimeMillis();
        }
        catch (IOException e) {
            Debug.Log.e(TAG, "IOException while attempting to parse SAX Data", e);
        }
        catch (SAXException e) {
            Debug.Log.e(TAG, "SAXException while attempting to parse SAX Data", e);
        }
        catch (ParserConfigurationException e) {
            Debug.Log.e(TAG, "ParserConfigurationError while attempting to parse SAX Data", e);
        }
    }

    @Override
    public String toPrettyString() {
        return null;
    }


    public IDataMember updateModelFeed(IDataMember dbLocationRow) {
        // Formats the DATE query value as yyyy-MM-dd in the device's default time zone.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();
        // Tomorrow is now plus 24*60*60*1000 = 86,400,000 ms.
        Date tomorrow = new Date(System.currentTimeMillis() + 24l * 60l * 60l * 1000l);
        URL almanacFeedUrl = null;
        try {

            String zipCodeArg = dbLocationRow.getAttribute(DBLocationData.KEY_ATTR_ZIPCODE);
            // The ZIP placeholder is filled from the location row's zip code attribute.
            // String.replace throws NullPointerException if that attribute is absent.
            String urlString = "http://almanac-feeds.example/feeds/almanac.php?UNITS=us&ZIP={ZIP_ARG}&DATE={DATE_ARG}".replace("{ZIP_ARG}", zipCodeArg);
            String dateString = sdf.format(today);
            urlString = urlString.replace("{DATE_ARG}", dateString);
            almanacFeedUrl = new URL(urlString);
        } catch (MalformedURLException e) {
            Debug.Log.e(TAG, "Fail in building current Almanac url", e);
        }

        // The elapsed nanoseconds for fetching and parsing today's feed go to the load-time hook.
        long startTime = System.nanoTime();
        HttpOperation currentHttpOp = new HttpOperation(almanacFeedUrl);
        currentHttpOp.pipeResponseToParser(this);
        sendEasyTrackerFeedLoadTime(System.nanoTime() - startTime);

        // A failed or empty result wipes data from earlier runs, so old content is not mixed with
        // the next day's element.
        if (!isAvailable()) {
            Debug.Log.e(TAG, "Parser errored out while attempting to read feed, resetting to empty object");
            this.clearAll();
        }
        // Now Download Tomorrow's data
        almanacFeedUrl = null;
        try {

            String zipCodeArg = dbLocationRow.getAttribute(DBLocationData.KEY_ATTR_ZIPCODE);
            String urlString = "http://almanac-feeds.example/feeds/almanac.php?UNITS=us&ZIP={ZIP_ARG}&DATE={DATE_ARG}".replace("{ZIP_ARG}", zipCodeArg);
            String dateString = sdf.format(tomorrow);
            urlString = urlString.replace("{DATE_ARG}", dateString);
            almanacFeedUrl = new URL(urlString);
        } catch (MalformedURLException e) {
            Debug.Log.e(TAG, "Fail in building current Almanac url", e);
        }

        HttpOperation tomorrowHttpOp = new HttpOperation(almanacFeedUrl);
        // Tomorrow's body is read as a string and parsed into a separate instance, so only its day
        // element gets copied over.
        String tomorrowResponse = tomorrowHttpOp.loadResponseBody();
        AlmanacData tomorrowElement = new AlmanacData();

        if (HttpURLConnection.HTTP_OK == tomorrowHttpOp.getResponseCode() && tomorrowResponse != null) {
            tomorrowElement.parse(tomorrowResponse);
            // The dotted key resolves to the first location child on each side. Nothing is stored
            // if tomorrow's tree has no location.day or today's has no location, because
            // storeElement ignores null values and missing parents.
            String queryKey = "location.day";
            IDataMember tomorrowDayElement = tomorrowElement.getElement(queryKey);
            this.storeElement(queryKey, tomorrowDayElement);

        } else {
            Debug.Log.e(TAG, "HTTP error while pulling Almanac Data. Returning empty object");
        }

        if (!isAvailable()) {
            Debug.Log.e(TAG, "Parser errored out while attempting to read feed, resetting to empty object");
            this.clearAll();
        }

        return this;
    }

    @Override
    public boolean refreshModelFeed(IDataMember callableParameter, long maxAgeMilliseconds) {
        return mFeedUpdateTask.refreshModelFeed(callableParameter, maxAgeMilliseconds);
    }

    @Override
    public boolean refreshModelFeedDelayed(IDataMember callableParameter,
                                           long maxAgeMilliseconds, long delay, TimeUnit unit) {
        return mFeedUpdateTask.refreshModelFeedDelayed(callableParameter, maxAgeMilliseconds, delay, unit);
    }

    public IDataMember getCurrentModelFeed(IDataMember dbLocationRow, long maxAgeMilliseconds) {
        return mFeedUpdateTask.getCurrentModelFeed(dbLocationRow, maxAgeMilliseconds);
    }

    public long getLastUpdateTime() {
        return mLastUpdateMilliseconds;
    }

    @Override
    public FeedTraceTag getFeedTraceTag() {
        return FeedTraceTag.ALMANAC_DATA;
    }
    /*******************************************************
     * End of Updating Code for DataModelBase
     *******************************************************/

    public List<AlmanacLocationElement> getForecasts() {
        // Keeps only the children that are AlmanacLocationElement instances, in stored order. The
        // result is a new list, so editing it leaves the tree unchanged.
        List<IDataMember> elements = this.getAllElements();
        List<AlmanacLocationElement> result = new ArrayList<AlmanacLocationElement>(elements.size());
        Iterator<IDataMember> itor = elements.iterator();
        while (itor.hasNext()) {
            IDataMember dataMember = itor.next();
            if (dataMember instanceof AlmanacLocationElement) {
                result.add((AlmanacLocationElement) dataMember);
            }
        }
        return result;
    }




    /**
     * Runs after BaseDataMember's readObject has restored the tree, since Java serialization reads
     * superclass data first. It must read in writeObject's order: boolean, then long.
     */
    private void readObject(ObjectInputStream in) {
        mFeedUpdateTask = new FeedUpdateTask(this);
        try {
            mIsAvailable = in.readBoolean();
            mLastUpdateMilliseconds = in.readLong();
        } catch (IOException e) {
            Debug.Log.e(TAG, "IO Error while deserializing object!");
        }
    }

    /**
     * Serializes through the custom writeObject methods of both classes. On IOException it prints
     * the trace and returns whatever bytes were written so far.
     */
    public byte[] toByteArray(){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream os = new ObjectOutputStream(baos);
            os.writeObject(AlmanacData.this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * Writes only the flag and the timestamp. BaseDataMember's writeObject writes the parsed tree,
     * and mFeedUpdateTask is not written at all.
     */
    private void writeObject(ObjectOutputStream out) {
        try {
            out.writeBoolean(mIsAvailable);
            out.writeLong(mLastUpdateMilliseconds);
        } catch (IOException e) {
            Debug.Log.d(TAG, "IO Error while serializing object!");
            e.printStackTrace();
        }
    }
}
