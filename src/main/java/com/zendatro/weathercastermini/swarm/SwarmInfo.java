/*
 * Feed model for the SWARM product info. The constructor registers each name in PRODUCTS as a
 * child element of type Product, and each Product registers valid_time as a StringElement.
 * BaseDataMemberHandler parsing therefore builds one Product per listed product, each holding its
 * valid times. updateModelFeed fetches FEED_URL into this object through HttpOperation. The parse
 * methods set the availability flag and the update time. Refresh and cached reads are delegated to
 * a FeedUpdateTask built around this same object.
 */
package com.zendatro.weathercastermini.swarm;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.BaseDataMemberHandler;
import com.zendatro.weathercastermini.feeds.FeedTraceTag;
import com.zendatro.weathercastermini.feeds.FeedUpdateTask;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.feeds.IDataModelBase;
import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.saxtypes.StringElement;
import com.zendatro.weathercastermini.util.Debug;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Model object for the SWARM product_info feed: one child per map product, each holding
 * its valid times as <code>valid_time</code> elements. Not tied to a location.
 */
public class SwarmInfo extends BaseDataMember implements IDataModelBase, IDataMember {

    private static final long serialVersionUID = -2851930417553187207L;

    public static final String ELEMENT_TAG = "product_info";
    public static final String KEY_ELEM_VALID_TIME = "valid_time";
    public static final String FEED_URL = "http://swarm-tiles.example/swarmweb/product_info.xml";
    public static final String[] PRODUCTS = { "lowaltradarcontours", "irsatellitegrid", "qpe24hrgrid",
            "sfctempcontours", "sfcrhcontours", "tropfcstfan" };

    /**
     * Transient, so the task is left out when this object is serialized.
     */
    protected transient FeedUpdateTask mFeedUpdateTask = new FeedUpdateTask(this);
    /**
     * True only after a parse that completed without an exception and in which checkContainsData
     * found data.
     */
    protected boolean mIsAvailable;
    /**
     * Set by every parse that throws nothing, even one that found no data. getLastUpdateTime
     * returns this value.
     */
    protected long mLastUpdateMilliseconds;

    /** A map product and its valid times. */
    public static class Product extends BaseDataMember implements IDataMember {

        private static final long serialVersionUID = 4712260184129960214L;

        public Product() {
            super("");
            // Lets each valid_time inside a product be read as a StringElement.
            CHILD_ELEMENTS.put(KEY_ELEM_VALID_TIME, StringElement.class);
        }
    }

    public SwarmInfo() {
        super(ELEMENT_TAG);
        // A new product is parsed only once its name is added to PRODUCTS.
        for (String product : PRODUCTS) {
            CHILD_ELEMENTS.put(product, Product.class);
        }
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
        // Cleared before parsing, so an exception leaves the object marked as unavailable.
        mIsAvailable = false;
        try {
            BaseDataMemberHandler.parse(pData, this);
            mIsAvailable = checkContainsData();
            mLastUpdateMilliseconds = System.currentTimeMillis();
        } catch (IOException | SAXException | ParserConfigurationException e) {
            Debug.Log.e(TAG, "Exception while attempting to parse SAX Data", e);
        }
    }

    @Override
    public void parse(InputSource inputSource) {
        // Same flow as the String overload, but it reads from a stream.
        mIsAvailable = false;
        try {
            BaseDataMemberHandler.parse(inputSource, this);
            mIsAvailable = checkContainsData();
            mLastUpdateMilliseconds = System.currentTimeMillis();
        } catch (IOException | SAXException | ParserConfigurationException e) {
            Debug.Log.e(TAG, "Exception while attempting to parse SAX Data", e);
        }
    }

    @Override
    public String toPrettyString() {
        return "";
    }

    @Override
    public IDataMember updateModelFeed(IDataMember unused) {
        URL feedUrl = null;
        try {
            feedUrl = new URL(FEED_URL);
        } catch (MalformedURLException e) {
            Debug.Log.e(TAG, "Fail in building SWARM product info url", e);
        }
        long startTime = System.nanoTime();
        // The fetch and parse time is measured with nanoTime and reported in nanoseconds.
        new HttpOperation(feedUrl).pipeResponseToParser(this);
        sendEasyTrackerFeedLoadTime(System.nanoTime() - startTime);

        // A failed or empty parse clears any partly read children, so callers get an empty object
        // rather than a half-filled one. The same instance is returned in both cases.
        if (!isAvailable()) {
            Debug.Log.e(TAG, "Error parsing SWARM product info, clearing partial and returning empty object");
            clearAll();
        }
        return this;
    }

    @Override
    public boolean refreshModelFeed(IDataMember callableParameter, long maxAgeMilliseconds) {
        // The task decides whether the data is older than maxAgeMilliseconds and needs fetching
        // again.
        return mFeedUpdateTask.refreshModelFeed(callableParameter, maxAgeMilliseconds);
    }

    @Override
    public boolean refreshModelFeedDelayed(IDataMember callableParameter, long maxAgeMilliseconds,
            long delay, TimeUnit unit) {
        return mFeedUpdateTask.refreshModelFeedDelayed(callableParameter, maxAgeMilliseconds, delay, unit);
    }

    @Override
    public IDataMember getCurrentModelFeed(IDataMember callableParameter, long maxAgeMilliseconds) {
        return mFeedUpdateTask.getCurrentModelFeed(callableParameter, maxAgeMilliseconds);
    }

    @Override
    public long getLastUpdateTime() {
        return mLastUpdateMilliseconds;
    }

    @Override
    public FeedTraceTag getFeedTraceTag() {
        return FeedTraceTag.SWARM;
    }
}
