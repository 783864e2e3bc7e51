/*
 * Application subclass that holds process-wide state and hands out the app's shared services. The
 * constructor creates two scheduled thread pools (one thread for intent sending, four for feeds),
 * default map holders and a default location. onCreate publishes the instance through the static
 * applicationReference, which BeloAnalytics reads. Properties, preferences, feed manager and
 * database helper come from their own getInstance calls on every request, while the analytics
 * tracker is created lazily once. onTerminate closes those services and then drains and stops both
 * pools.
 */
package com.zendatro.weathercastermini;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.zendatro.weathercastermini.activity.MainActivity;
import com.zendatro.weathercastermini.db.DatabaseHelper;
import com.zendatro.weathercastermini.db.FeedManager;
import com.zendatro.weathercastermini.db.UserLocationEntry;
import com.zendatro.weathercastermini.swarm.GoogleMapHolder;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.BeloProperties;
import com.zendatro.weathercastermini.util.Debug;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.DefaultHttpClient;

public class BeloApplication extends MultiDexApplication {
    public static final String TAG = BeloApplication.class.getSimpleName();
    /**
     * Set in onCreate and null before it. Static callers such as BeloAnalytics dereference it
     * without a check.
     */
    public static BeloApplication applicationReference;

    private ScheduledThreadPoolExecutor mIntentSenderThreadPool;
    private ScheduledThreadPoolExecutor mFeedPool;
    public Tracker appTracker;

    protected PendingIntent m_pendingLocationIntent;
    protected GoogleMapHolder mHurricaneMapHolder;
    protected GoogleMapHolder mGoogleMapHolder;
    protected Location m_currentLocation;
    protected UserLocationEntry mGpsLocation;
    public MainActivity m_MainActivity;

    public BeloApplication() {
        super();
        mGoogleMapHolder = new GoogleMapHolder();
        mHurricaneMapHolder = new GoogleMapHolder();
        // Placeholder Location with provider name default, so getCurrentLocation returns an object
        // before any real fix arrives through setCurrentLocation.
        m_currentLocation = new Location("default");
        // Both pools exist from construction, before onCreate, and are never reassigned, so
        // getFeedPool and getIntentPool never return null.
        mIntentSenderThreadPool = new ScheduledThreadPoolExecutor(1);
        mFeedPool = new ScheduledThreadPoolExecutor(4);
    }

    public void enableLocationUpdates() {
        // sends up a copy of the intent service just to initiate location updates
        Intent enableLocUpdates = new Intent(this, BeloIntentService.class);
        enableLocUpdates.setAction("com.zendatro.weathercastermini.registerLocationUpates");
        startService(enableLocUpdates);
    }

    public Location getCurrentLocation() {
        return m_currentLocation;
    }

    public ScheduledThreadPoolExecutor getFeedPool() {
        return mFeedPool;
    }

    public GoogleMapHolder getHurricaneMapHolder() {
        return mHurricaneMapHolder;
    }

    public ScheduledThreadPoolExecutor getIntentPool() {
        return mIntentSenderThreadPool;
    }

    public GoogleMapHolder getMapHolder() {
        return mGoogleMapHolder;
    }

    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);

        // Must happen before anything uses BeloAnalytics or other code that reads
        // applicationReference.
        applicationReference = this;

        Debug.Log.d(TAG, "BeloApplication received onCreate() call. Instantiating...");
        BeloProperties props = getProperties();

        // System-specific HTTP settings
        System.setProperty("http.keepAlive", "false");

        // Configure HTTP proxy stuff if necessary
        if (props.getBooleanProp(BeloProperties.PROPS_HTTP_PROXY_ENABLED, false)) {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            String proxyIp = props.getStringProp(BeloProperties.PROPS_HTTP_PROXY_IPADDR, "");
            // The port falls back to 8888 when the property is missing.
            int proxyPort = props.getIntProp(BeloProperties.PROPS_HTTP_PROXY_PORT, 8888);
            HttpHost proxy = new HttpHost(proxyIp, proxyPort);
            httpclient.getParams().setParameter("http.route.default-proxy", proxy);
        }
    }

    public BeloProperties getProperties() {
        return BeloProperties.getInstance(this);
    }

    /**
     * Synchronized so that threads calling at the same time create at most one tracker. The
     * tracker is built from the tracker XML resource and reused afterwards.
     */
    synchronized public Tracker getTracker() {
        if (appTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            appTracker = analytics.newTracker(R.xml.tracker);
        }
        return appTracker;
    }

    /**
     * Tears down in a fixed order: feed manager, database helper, properties, preferences, then
     * both executors, with super.onTerminate last. Android calls onTerminate only in emulated
     * processes, so none of this runs when a real device kills the process.
     */
    public void onTerminate() {
        Debug.Log.d(TAG, "BeloApplication received onTerminate() call.  Saving and closing...");

        FeedManager fm = getFeedManager();
        fm.onTerminate();

        DatabaseHelper dbHelper = getDatabaseHelper();
        dbHelper.onTerminate();

        BeloProperties props = getProperties();
        props.terminate();

        BeloPreferences prefs = getPreferences();
        prefs.terminate();

        shutdownExecutors();

        super.onTerminate();
    }

    public FeedManager getFeedManager() {
        return FeedManager.getInstance(this);
    }

    public DatabaseHelper getDatabaseHelper() {
        BeloProperties props = getProperties();
        // Name and version come from properties, with defaults locations.db and 8.
        String databaseName = props.getStringProp(BeloProperties.PROPS_DATABASE_NAME, "locations.db");
        Integer databaseVersion = props.getIntProp(BeloProperties.PROPS_DATABASE_VERSION, 8);

        Debug.Log.d(TAG, "DatabaseHelper creation starting...");
        return DatabaseHelper.getInstance(this, databaseName, databaseVersion);
    }

    public BeloPreferences getPreferences() {
        return BeloPreferences.getInstance(this);
    }

    /**
     * shutdown only stops new submissions, and by default a ScheduledThreadPoolExecutor still runs
     * delayed tasks already queued, so each queue is then emptied by hand. Only tasks already
     * running are waited for, up to 10 seconds per pool, so this can block for about 20 seconds in
     * total.
     */
    public void shutdownExecutors() {
        if (mIntentSenderThreadPool != null) {
            mIntentSenderThreadPool.shutdown();
            BlockingQueue<Runnable> queue = mIntentSenderThreadPool.getQueue();
            Iterator<Runnable> itor = queue.iterator();
            while (itor.hasNext()) {
                Runnable r = itor.next();
                mIntentSenderThreadPool.remove(r);
            }
            // An interrupt is logged and swallowed, and the method goes on to stop the feed pool.
            // The thread's interrupt flag stays cleared.
            try { mIntentSenderThreadPool.awaitTermination(10000L, TimeUnit.MILLISECONDS); } catch (InterruptedException e) {
                Debug.Log.d(TAG, "Interrupted Exception while awaiting termination of intent pool");
            }
        }

        if (mFeedPool != null) {
            mFeedPool.shutdown();
            BlockingQueue<Runnable> queue = mFeedPool.getQueue();
            Iterator<Runnable> itor = queue.iterator();
            while (itor.hasNext()) {
                Runnable r = itor.next();
                mFeedPool.remove(r);
            }
            try { mFeedPool.awaitTermination(10000L, TimeUnit.MILLISECONDS); } catch (InterruptedException e) {
                Debug.Log.d(TAG, "Interrupted Exception while awaiting termination of feed pool");
            }
        }
    }

    public void setCurrentLocation(Location loc) {
        m_currentLocation = loc;
    }

    /**
     * Swaps in the new holder and returns the one it replaced, which may be the default made in
     * the constructor. setMapHolder follows the same pattern.
     */
    public GoogleMapHolder setHurricaneMapHolder(GoogleMapHolder map) {
        GoogleMapHolder old = mHurricaneMapHolder;
        mHurricaneMapHolder = map;
        return old;
    }

    public GoogleMapHolder setMapHolder(GoogleMapHolder holder) {
        GoogleMapHolder old = mGoogleMapHolder;
        mGoogleMapHolder = holder;
        return old;
    }

    /**
     * Only the GPS entry is guarded by the instance lock. Pairing it with getGpsLocation makes a
     * write on one thread visible to a read on another. The location and map-holder setters are
     * not synchronized.
     */
    public synchronized void setGpsLocation(UserLocationEntry entry) {
        mGpsLocation = entry;
    }

    public synchronized UserLocationEntry getGpsLocation() {
        return mGpsLocation;
    }
}
