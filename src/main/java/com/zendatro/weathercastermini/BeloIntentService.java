/*
 * Runs the app's background work on IntentService's single worker thread, choosing a handler by
 * the incoming Intent's action string. Handlers chain by starting this same service with new
 * actions, so steps run one after another: setup queues startup completion, which may queue
 * location registration, and each location fix queues a nearest-row lookup whose result goes to
 * MainActivity by local broadcast. Feed handlers read model feeds from the application's
 * FeedManager by zipcode row id and post the events they build on the DataLayer bus. State shared
 * across calls lives in the application object and its preferences and properties: location-update
 * flags, branding fields, and cached nearest-row ids keyed by rounded coordinates.
 */
package com.zendatro.weathercastermini;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.zendatro.weathercastermini.activity.MainActivity;
import com.zendatro.weathercastermini.activity.SplashActivity;
import com.zendatro.weathercastermini.db.FeedManager;
import com.zendatro.weathercastermini.db.LocationHelper;
import com.zendatro.weathercastermini.db.UserLocationEntry;
import com.zendatro.weathercastermini.feeds.CMSSponsorInfo;
import com.zendatro.weathercastermini.feeds.CMSStationInfo;
import com.zendatro.weathercastermini.feeds.CurrentWeatherData;
import com.zendatro.weathercastermini.feeds.DBLocationData;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.feeds.MegaData;
import com.zendatro.weathercastermini.feeds.MegaLocations;
import com.zendatro.weathercastermini.feeds.TreeHeadDataMember;
import com.zendatro.weathercastermini.net.RunnableIntentSender;
import com.zendatro.weathercastermini.saxtypes.DailySummaryElement;
import com.zendatro.weathercastermini.saxtypes.HourlySummaryElement;
import com.zendatro.weathercastermini.saxtypes.LocationElement;
import com.zendatro.weathercastermini.shared.DataLayer;
import com.zendatro.weathercastermini.shared.DayInfo;
import com.zendatro.weathercastermini.shared.HourlyDataContainer;
import com.zendatro.weathercastermini.shared.HourlySummaryEvent;
import com.zendatro.weathercastermini.shared.MegaFeedEventInfo;
import com.zendatro.weathercastermini.shared.SevenDayForecastInfoEvent;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.BeloProperties;
import com.zendatro.weathercastermini.util.BrandingUtils;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.GeoUtils;
import com.zendatro.weathercastermini.util.StringUtils;
import com.zendatro.weathercastermini.widget.CurrentWidgetProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * This class is, as the name implies, a subclass of IntentService. The purpose of this
 * service is to respond to the background messages of this application through a single
 * service.
 * <p/>
 * It should not be instantiated directly. Instead, it should solely be used by passing
 * Intents whose actions communicate what functions should be performed.
 */
public class BeloIntentService extends IntentService {
    /**
     * Log tag derived from this class and used by every Debug.Log call in this service.
     */
    public static final String TAG = Debug.getTag(BeloIntentService.class);
    /**
     * Name handed to IntentService's constructor, which uses it to name the worker thread.
     */
    public static final String BELO_SERVICE_NAME = "WeathercasterService";
    /**
     * Station name sentinel; when the CMS station info reports this name, or no name,
     * handleBrandingUpdate clears the loader, skyline and sponsor images before storing new
     * branding.
     */
    public static final String DEFAULT_STATION_NAME = "**DEFAULT**";
    /**
     * Returned when no location row lies within the search radius. It is also the value that marks
     * a cache miss in getClosestZipcodeRowId, because that preference lookup defaults to -1.
     */
    public static final int INVALID_ZIP = -1;

    /**
     * A public no-argument constructor lets the platform create the service when startService is
     * called with this class.
     */
    public BeloIntentService() {
        super(BELO_SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Debug.Log.d(TAG, "BeloIntentService handling action: " + action);

        if(action.equals("com.zendatro.weathercastermini.locationUpdate")) {
            handleLocationUpdate(intent);

        } else if (action.equals("com.zendatro.weathercastermini.registerLocationUpates")) {
            handleRegisterLocationUpdates(intent);

        } else if(action.equals("com.zendatro.weathercastermini.unregisterLocationUpdates")) {
            handleUnregisterLocationUpdates(intent);

        } else if(action.equals("com.zendatro.weathercastermini.appSetupComplete")) {
            handleAppCreated(intent);

        } else if(action.equals("com.zendatro.weathercastermini.fetchBranding")) {
            handleBrandingUpdate(intent);

        } else if(action.equals("com.zendatro.weathercastermini.findNearestRowId")) {
            handleFindNearestRowId(intent);

        } else if(action.equals("com.zendatro.weathercastermini.locationDatabaseSave")) {
            handleLocationDBSave(intent);

        } else if(action.equals("com.zendatro.weathercastermini.allStartupCompleted")) {
            handleStartupComplete(intent);

        } else if(action.equals("com.zendatro.weathercastermini.updateWidget")) {
            handleWidgetFeedUpdate(intent);

        } else if(action.equals("INTENT_UPDATE_HOURLY_SUMMARY")) {
            this.handleHourlySummaryUpdate(intent);

        } else if(action.equals("INTENT_UPDATE_SEVENDAY_FORECAST_INFO")) {
            this.handleUpdateSevenDayForecastInfo(intent);

        } else if(action.equals("INTENT_UPDATE_MEGA_FEED")){
            this.handleUpdateMegaFeed(intent);

        } else {
            // Actions not listed above are logged and dropped.
            Debug.Log.d(TAG, "    ...unhandled message");
        }


    }

    /**
     * Builds hourly and daily data for one location from the mega feed and posts it as a
     * MegaFeedEventInfo. Nothing happens when the row id extra is missing or when the feed has no
     * locations element.
     */
    private void handleUpdateMegaFeed(Intent intent) {
        long zipcodeRowId = intent.getLongExtra("EXTRA_KEY_BUNDLE_ZIPCODE", -1L);
        if( zipcodeRowId != -1L) {
            FeedManager fm = BeloApplication.applicationReference.getFeedManager();

            // build some sunset information from daily summaries, which we'll use later...
            IDataMember megaFeed = fm.getModelFeed(zipcodeRowId,TreeHeadDataMember.KEY_ELEM_MEGA_DATA);
            IDataMember cityTag = megaFeed.getElement(MegaData.KEY_ELEM_LOCATIONS);

            if (cityTag != null) {
                List<HourlyDataContainer> hourlyDataContainers = new ArrayList<HourlyDataContainer>();

                // The locations element is replaced by its location child, and every later read
                // goes through that child.
                cityTag = cityTag.getElement(MegaLocations.KEY_ELEM_LOCATION);
                // Local UTC offset in whole hours; a non-numeric attribute throws
                // NumberFormatException. The same offset is given to every SunsetInfo, DayInfo and
                // HourlyDataContainer built below.
                Integer offset = Integer.parseInt(cityTag.getAttribute(LocationElement.KEY_ATTR_LOCAL_OFFSET_HOURS));
                IDataMember hourlySummaryTag = cityTag.getElement(LocationElement.KEY_ELEM_HOURLY_SUMMARIES);
                IDataMember dailySummaryTag = cityTag.getElement(LocationElement.KEY_ELEM_DAILY_SUMMARIES);
                List<IDataMember> hourlySummaries = hourlySummaryTag.getAllElements();
                List<DayInfo> dayInfoList =  new ArrayList<DayInfo>();

                List<IDataMember> dailySummaries = dailySummaryTag.getAllElements();
                Map<String, HourlyDataContainer.SunsetInfo> sunsetMap = new HashMap<String, HourlyDataContainer.SunsetInfo>();
                // Exactly the first seven daily summaries are read; fewer than seven throws
                // IndexOutOfBoundsException and any beyond seven are ignored. Each yields a
                // SunsetInfo keyed by its dateIdentifier, where a repeated key keeps the later
                // entry, and a DayInfo appended in feed order.
                for( int index = 0; index < 7; index ++ ){
                    DailySummaryElement summary = (DailySummaryElement) dailySummaries.get(index);
                    HourlyDataContainer.SunsetInfo timeinfo = new HourlyDataContainer.SunsetInfo(summary, offset);
                    sunsetMap.put(timeinfo.dateIdentifier,timeinfo);
                    DayInfo dayInfo =  new DayInfo(summary, offset);
                    dayInfoList.add(dayInfo);
                }

                // Every hourly summary receives the sunset map, so the map must be complete before
                // this loop starts.
                for( IDataMember dataMember : hourlySummaries ) {
                    hourlyDataContainers.add (  new HourlyDataContainer( (HourlySummaryElement) dataMember, sunsetMap, offset ) );
                }
                // The location element itself travels with the event alongside the built lists.
                MegaFeedEventInfo event = new MegaFeedEventInfo(zipcodeRowId, hourlyDataContainers, dayInfoList, cityTag );
                // Results go only to DataLayer bus subscribers; nothing is returned to whoever
                // sent the intent.
                DataLayer.getBus().post( event );
            }

        }
    }

    /**
     * Posts seven DayInfo entries built from the seven-day feed for the given row id; a missing
     * row id extra makes it a no-op.
     */
    private void handleUpdateSevenDayForecastInfo(Intent _intent){
        FeedManager fm = BeloApplication.applicationReference.getFeedManager();
        long zipcodeRowId = _intent.getLongExtra("EXTRA_KEY_BUNDLE_ZIPCODE", -1L);
        if(zipcodeRowId != -1L) {
            // get the model feed!
            IDataMember mSevenDayFeed = fm.getModelFeed(zipcodeRowId,TreeHeadDataMember.KEY_ELEM_SEVEN_DAY_DATA);
            List<DayInfo> daySummaryList = new ArrayList<DayInfo>();
            // Elements are fetched by indexed path, daily_summary[0] through daily_summary[6]; the
            // != 7 bound gives exactly seven passes.
            for( int daySummaryIndex = 0; daySummaryIndex !=7; daySummaryIndex ++ ) {
                IDataMember dataMember = mSevenDayFeed.getElement("daily_summary["+daySummaryIndex+"]");
                DayInfo info = new DayInfo(dataMember);
                daySummaryList.add(info);
            }
            SevenDayForecastInfoEvent event = new SevenDayForecastInfoEvent(zipcodeRowId, daySummaryList);
            DataLayer.getBus().post(event);
        }
    }

    /**
     * Reads one summary string from the row's feed and posts it; a missing row id extra makes it a
     * no-op.
     */
    private void handleHourlySummaryUpdate(Intent _intent) {
        long zipcodeRowId = _intent.getLongExtra("EXTRA_KEY_BUNDLE_ZIPCODE", -1L);
        if(zipcodeRowId != -1L) {
            FeedManager fm = BeloApplication.applicationReference.getFeedManager();
            // get the model feed!
            IDataMember minute = fm.getModelFeed(zipcodeRowId,TreeHeadDataMember.KEY_ELEM_DARKSKY_DATA);
            // A dotted attribute path into the feed; the string is sent on unchanged.
            String summary = minute.getAttribute("minutely.summary");
            HourlySummaryEvent streamEvent = new HourlySummaryEvent(zipcodeRowId,summary);
            DataLayer.getBus().post(streamEvent);
        }
    }

    /**
     * Target of the PendingIntent that handleRegisterLocationUpdates gives to LocationManager. It
     * also turns updates off: when location is no longer required, or updates are flagged
     * inactive, it queues an unregister instead of handling the fix.
     */
    protected void handleLocationUpdate(Intent _intent) {
        BeloApplication app = (BeloApplication) this.getApplication();
        BeloProperties props = app.getProperties();
        BeloPreferences prefs = app.getPreferences();

        boolean useLocationServices = prefs.getBooleanPref(BeloPreferences.PREF_KEY_LOCATION_UPDATES_REQUIRED,
                BeloConstants.PREF_DEFAULT_LOCATION_UPDATES_REQUIRED);


        // really, the purpose of this method is to intercept this action and react. If location
        // updates are no longer desired, this will cease location updates.
        if(useLocationServices)
        {
            // Defaults to true here, so a missing flag still lets the fix through;
            // handleUnregisterLocationUpdates reads the same key with default false.
            boolean locationUpdatesActive = prefs.getBooleanPref(BeloPreferences.PREF_KEY_LOCATION_UPDATES_ACTIVE,
                    true);
            if( !locationUpdatesActive )
            {

                Intent disableLocUpdates = new Intent(this, BeloIntentService.class);
                disableLocUpdates.setAction("com.zendatro.weathercastermini.unregisterLocationUpdates");
                startService(disableLocUpdates);
            }
            else
            {
                // Property that switches on verbose location logging for the rest of this method.
                boolean spew = props.getBooleanProp(BeloProperties.PROPS_SHOW_LOCATION_STREAM, false);
                // LocationManager delivers a fix under KEY_LOCATION_CHANGED; intents carrying
                // other extras, such as provider enable notices, leave this null.
                Location newLocation = (Location) _intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
                if(newLocation == null)
                {
                    // Without a fix nothing is stored or queued; the extras are only dumped to the
                    // log when verbose logging is on.
                    if(spew)
                    {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Location Event");
                        Set<String> keys = _intent.getExtras().keySet();
                        Iterator<String> itor = keys.iterator();
                        while(itor.hasNext())
                        {
                            String thisKey = itor.next();
                            stringBuilder.append('\n');
                            stringBuilder.append(thisKey);
                            stringBuilder.append(':');
                            stringBuilder.append(_intent.getExtras().get(thisKey).toString());
                        }
                        Debug.Log.d(TAG, stringBuilder.toString());
                    }

                }
                else 
                {
                    // Saved on the application before the lookup is queued, so the newest fix is
                    // kept even if the lookup later finds no row.
                    app.setCurrentLocation(newLocation);

                    if(spew)
                    {
                        Double longitude = newLocation.getLongitude();
                        Double latitude = newLocation.getLatitude();
                        float accuracy = newLocation.getAccuracy();
                        Debug.Log.d(TAG, "New Location reported!" +
                                "\n        lon: " + longitude +
                                "\n        lat: " + latitude +
                                "\n        accuracy: " + accuracy + "\n");
                    }

                    // Hands the coordinates to handleFindNearestRowId through this service's queue
                    // as two double extras.
                    Intent i = new Intent(this, BeloIntentService.class);
                    i.setAction("com.zendatro.weathercastermini.findNearestRowId");
                    i.putExtra("BELO_EXTRA_BUNDLE_LATITUDE", newLocation.getLatitude());
                    i.putExtra("BELO_EXTRA_BUNDLE_LONGITUDE", newLocation.getLongitude());
                    startService(i);
                }
            }
        }
        else
        {
            // Location not required: queue an unregister so the registered PendingIntent stops
            // waking this service.
            Intent disableLocUpdates = new Intent(this, BeloIntentService.class);
            disableLocUpdates.setAction("com.zendatro.weathercastermini.unregisterLocationUpdates");
            startService(disableLocUpdates);
        }
    }

    @SuppressLint("InlinedApi")
    protected void handleRegisterLocationUpdates(Intent _intent) {
        Debug.Log.d(TAG, "Registering for location updates...");
        BeloApplication app = (BeloApplication) this.getApplication();
        BeloPreferences prefs = app.getPreferences();

        LocationManager locationMgr = (LocationManager) getSystemService(LOCATION_SERVICE);

        boolean gpsEnabled, networkEnabled;
        // isProviderEnabled can throw; either exception ends registration without touching the
        // active flag.
        try {
            gpsEnabled = locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        } catch (SecurityException securityException) {
            Debug.Log.e(TAG, "handleRegisterLocationUpdates()... Security Exception");
            securityException.printStackTrace();
            return;
        } catch (IllegalArgumentException illegalArgException) {
            Debug.Log.e(TAG, "handleRegisterLocationUpdates()... Illegal Argument Exception");
            illegalArgException.printStackTrace();
            return;
        }

        // With neither GPS nor network enabled, registration stops here and the active flag is
        // left as it was.
        if(!gpsEnabled && !networkEnabled) {
            Debug.Log.w(TAG, "handleRegisterLocationUpdates()... No providers enabled, doing nothing");
            return;
        }

        // Coarse accuracy, low power and no altitude or bearing are the criteria getBestProvider
        // matches against among enabled providers.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        String provider = locationMgr.getBestProvider(criteria, true); // enabledOnly == true

        // Find and assign the most recent stored location
        app.m_currentLocation = locationMgr.getLastKnownLocation(provider);

        // The last known location above is stored even when updates are not required; only the
        // request and the lookup below depend on this preference.
        boolean useLocationServices = prefs.getBooleanPref(BeloPreferences.PREF_KEY_LOCATION_UPDATES_REQUIRED,
                BeloConstants.PREF_DEFAULT_LOCATION_UPDATES_REQUIRED);

        if(useLocationServices) {
            // Send off a listener for the provider
            Intent locationUpdateIntent = new Intent(this, BeloIntentService.class);
            locationUpdateIntent.setAction("com.zendatro.weathercastermini.locationUpdate");
            // This class, the locationUpdate action and request code 0 identify the PendingIntent;
            // handleUnregisterLocationUpdates rebuilds it the same way so removeUpdates finds it.
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, locationUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Updates are throttled to a minimum interval of 30000 ms (30 seconds) and a minimum
            // movement of 1000 metres.
            locationMgr.requestLocationUpdates(provider, 30000L, 1000.0F, pendingIntent);
            // Marks updates active, so later locationUpdate intents are processed and an
            // unregister has something to remove.
            prefs.putBooleanPref(BeloPreferences.PREF_KEY_LOCATION_UPDATES_ACTIVE, true);

            // Look up the nearest location for the last known position right away
            if( app.m_currentLocation != null) {
                Intent i = new Intent(this, BeloIntentService.class);
                i.setAction("com.zendatro.weathercastermini.findNearestRowId");
                i.putExtra("BELO_EXTRA_BUNDLE_LATITUDE", app.m_currentLocation.getLatitude());
                i.putExtra("BELO_EXTRA_BUNDLE_LONGITUDE", app.m_currentLocation.getLongitude());
                startService(i);
            }
        }
    }


    /**
     * Stops the updates that handleRegisterLocationUpdates started, but only when the active flag
     * says they were started; a missing flag counts as inactive.
     */
    protected void handleUnregisterLocationUpdates(Intent _intent) {
        Debug.Log.d(TAG, "Unregistering for location updates...");
        BeloApplication app = (BeloApplication) this.getApplication();
        BeloPreferences prefs = app.getPreferences();
        boolean locationUpdatesActive = prefs.getBooleanPref(BeloPreferences.PREF_KEY_LOCATION_UPDATES_ACTIVE, false);
        if( locationUpdatesActive ) {
            // Needs to be constructed exactly the same as above... that's how the OS filters intent matches
            Intent locationUpdateIntent = new Intent(this, BeloIntentService.class);
            locationUpdateIntent.setAction("com.zendatro.weathercastermini.locationUpdate");
            // PendingIntent matching compares component, action and request code, not extras, so
            // getService returns the same PendingIntent that was registered.
            PendingIntent p = PendingIntent.getService(getApplicationContext(), 0, locationUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            LocationManager locationMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
            locationMgr.removeUpdates(p);

            // Once false, a stray locationUpdate intent is answered with another unregister, which
            // then finds nothing to remove.
            prefs.putBooleanPref(BeloPreferences.PREF_KEY_LOCATION_UPDATES_ACTIVE, false);
        }

    }


    /**
     * Starts the startup sequence: queues allStartupCompleted on this service immediately, then
     * schedules two delayed sends on the application's intent pool, the splash release broadcast
     * and the first branding fetch.
     */
    private void handleAppCreated(Intent _intent){

        BeloApplication app = (BeloApplication) this.getApplication();
        BeloPreferences prefs = app.getPreferences();
        BeloProperties props = app.getProperties();

        // Start the startup sequence in motion...
        Intent i = new Intent(app, BeloIntentService.class);
        i.setAction("com.zendatro.weathercastermini.allStartupCompleted");
        this.startService(i);

        // Send the SplashActivity delayed intent
        Intent releaseSplashIntent = new Intent(this, com.zendatro.weathercastermini.activity.SplashActivity.class);
        releaseSplashIntent.setAction("com.zendatro.weathercastermini.releaseSplash");
        // Delay precedence: the property if set, otherwise the stored preference, otherwise the
        // built-in default, all in milliseconds.
        long delay = props.getLongProp(BeloProperties.PROPS_LOADER_SCREEN_DISPLAY_MS,prefs.getLongPref(BeloPreferences.PREF_KEY_LOADER_SCREEN_DISPLAY_MS,
                BeloConstants.PREF_DEFAULT_LOADER_DISPLAY_MS));

        // Sent as a broadcast after the delay, so the splash release does not wait for branding to
        // finish.
        RunnableIntentSender releaseSplashSender = new RunnableIntentSender(this, releaseSplashIntent, RunnableIntentSender.IntentTarget.BROADCAST);
        releaseSplashSender.selfSubmitDelayed(app.getIntentPool(), delay, TimeUnit.MILLISECONDS);

        // Send the Branding update delayed intent
        Intent updateBrandingIntent = new Intent(this, BeloIntentService.class);
        updateBrandingIntent.setAction("com.zendatro.weathercastermini.fetchBranding");
        // The variable is reused for the branding delay, which has its own property and default
        // and does not consult preferences.
        delay = props.getLongProp(BeloProperties.PROPS_BRANDING_UPDATE_DELAY_INITIAL, BeloConstants.PROPERTIES_DEFAULT_BRANDING_UPDATE_DELAY_INITIAL);
        // Sent as a service intent, so the branding fetch returns to this service's queue as the
        // fetchBranding action.
        RunnableIntentSender fetchBrandingSender= new RunnableIntentSender(this, updateBrandingIntent, RunnableIntentSender.IntentTarget.SERVICE);
        fetchBrandingSender.selfSubmitDelayed(app.getIntentPool(), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * This routine either fetches the branding information from the application's feedManager for the
     * user location entry bundled in the intent (an intent that might be used to link this user to a
     * determined location), or it will fetch it for the primary user location.
     *
     * All branding gathered is then stored in the application's preferences.
     *
     * @param _intent
     */
    protected void handleBrandingUpdate(Intent _intent) {
        BeloApplication app = (BeloApplication) this.getApplication();
        BeloPreferences prefs = app.getPreferences();

        FeedManager fm = app.getFeedManager();
        // Stays null when no location is known, and then the method does nothing.
        UserLocationEntry homeLocation = null;
        Bundle userlocationEntryBundle = _intent.getBundleExtra("BELO_EXTRA_BUNDLE_USER_LOCATION_ENTRY");

        if(userlocationEntryBundle != null)
        {
            // STEP #1: Try retrieving the location database entry intent. These intents should be
            // constructed based on a user-set location selection.
            homeLocation = UserLocationEntry.fromBundle(userlocationEntryBundle);

        } else {

            // STEP #2: Try to get the location data from the primary user location.
            List<UserLocationEntry> locations = fm.getUserLocations();
            // The first stored user location is treated as the primary one.
            if(locations.size() > 0)
            {
                homeLocation = locations.get(0);
            }
        }

        if( homeLocation != null) {
            long newZipcodeRowId = homeLocation.getZipcodeRowid();

            // Starts true and is cleared by any failed loader, skyline or logo download; only a
            // fully successful run records the station as set.
            boolean completionStatus = true;
            // Store the results into the preference fields
            CMSStationInfo currentStationInfo = (CMSStationInfo) fm.getModelFeed(newZipcodeRowId, TreeHeadDataMember.KEY_ELEM_CMS_STN_INFO);
            String newStationName = currentStationInfo.getAttribute(CMSStationInfo.KEY_ATTR_NAME);
            String oldStation = prefs.getStringPref(BeloPreferences.PREF_KEY_STATION_NAME, "");
            boolean isStationSet = prefs.getBooleanPref(BeloPreferences.PREF_KEY_IS_STATION_SET, false);
            // Missing values default to -1 for the feed and -2 for the preference, so with neither
            // present the times differ and an update runs; once -1 has been stored, a feed without
            // the attribute no longer triggers one.
            long cmsModTime = StringUtils.parseWithDefault(currentStationInfo.getAttribute(CMSStationInfo.KEY_ATTR_MODIFIED), -1l);
            long savedModTime = prefs.getLongPref(BeloPreferences.PREF_KEY_STATION_LAST_MOD, -2L);

            boolean changedTime = (savedModTime != cmsModTime);
            // A null station name never counts as a change on its own.
            boolean changedStations = (newStationName != null) && !newStationName.equals(oldStation);
            // Example: same station, same modified time and the set flag true skips every download
            // below; a new modified time alone forces them all.
            boolean needsUpdate = changedStations || changedTime || !isStationSet;

            String wdtOverrideCode = currentStationInfo.getAttribute(CMSStationInfo.KEY_ATTR_WDT_OVERRIDE);
            // put the override into prefs for associated station
            if(wdtOverrideCode != null && !wdtOverrideCode.isEmpty()){
                BeloPreferences.putOverrideCode(newStationName, wdtOverrideCode, prefs);
            }

            if (needsUpdate) {

                // Wipe out the station data, it's changed.
                if (newStationName == null || newStationName.equals(DEFAULT_STATION_NAME)) {
                    BrandingUtils.clearLoaderImage(app);
                    BrandingUtils.clearSkylineImage(app);
                    BrandingUtils.clearSponsorImage(app);
                }

                // Update the CJ strings
                prefs.putStringPref(BeloPreferences.PREF_KEY_CID, currentStationInfo.getAttribute(CMSStationInfo.KEY_ATTR_CID));
                prefs.putStringPref(BeloPreferences.PREF_KEY_PID, currentStationInfo.getAttribute(CMSStationInfo.KEY_ATTR_PID));

                // Store the image into a file where it can be accessed later, viz. the loading screen!
                String loaderUrlString = currentStationInfo.getAttribute(CMSStationInfo.KEY_ATTR_LOADER);
                // A URL counts only if it is non-null, non-empty and not the literal text "null";
                // otherwise the stored image is cleared rather than kept. The file name and the
                // preference key for the URL are passed along with it.
                if (loaderUrlString != null && !loaderUrlString.equals("") && !loaderUrlString.equals("null")) {
                    boolean successfulPull = BrandingUtils.updateBrandingToFile(app,
                            "loadImage.png",
                            BeloPreferences.PREF_KEY_STATION_LOADER_URL,
                            loaderUrlString);

                    // A failed pull marks the run incomplete, but the remaining images are still
                    // attempted.
                    if (successfulPull != true) {
                        completionStatus = false;
                    }
                } else {
                    BrandingUtils.clearLoaderImage(app);
                }
                Debug.Log.d(TAG, "Finished loader screen... completionStatus:" + completionStatus);

                String skylineUrlString = currentStationInfo.getAttribute(CMSStationInfo.KEY_ATTR_CITY);
                if (skylineUrlString != null && !skylineUrlString.equals("") && !skylineUrlString.equals("null")) {
                    boolean successfulPull = BrandingUtils.updateBrandingToFile(app,
                            "skylineImage.png",
                            BeloPreferences.PREF_KEY_STATION_CITY_URL,
                            skylineUrlString);

                    if (successfulPull != true) {
                        completionStatus = false;
                    }
                } else {

                    BrandingUtils.clearSkylineImage(app);
                }
                Debug.Log.d(TAG, "Finished loader skyline... completionStatus:" + completionStatus);

                String logoUrlString = currentStationInfo.getAttribute(CMSStationInfo.KEY_ATTR_LOGO);
                if (logoUrlString != null && !logoUrlString.equals("") && !logoUrlString.equals("null")) {
                    boolean successfulPull = BrandingUtils.updateBrandingToFile(app,
                            "logoImage.png",
                            BeloPreferences.PREF_KEY_STATION_LOGO_URL,
                            logoUrlString);

                    if (successfulPull != true) {
                        completionStatus = false;
                    }
                } else {
                    BrandingUtils.clearStationImage(app);
                }
                Debug.Log.d(TAG, "Finished loader station logo... completionStatus:" + completionStatus);

                CMSSponsorInfo cmsSponsorInfo = (CMSSponsorInfo) currentStationInfo.getElement(CMSStationInfo.KEY_ELEM_SPONSOR);
                if (cmsSponsorInfo != null) {
                    // Expiry is read as seconds, parsed as a double and truncated to an int; a
                    // missing or unparseable value gives 0. Example: "3600.9" becomes 3600.
                    int sponsorExpTime = StringUtils.parseWithDefault(cmsSponsorInfo.getAttribute(CMSSponsorInfo.KEY_ATTR_EXPIRES), 0d).intValue();
                    String sponsorUrl = cmsSponsorInfo.getAttribute(CMSSponsorInfo.KEY_ATTR_URL);
                    // The sponsor URL is passed without the empty or "null" checks used above, and
                    // its result does not affect completionStatus.
                    boolean successfulPull = BrandingUtils.updateBrandingToFile(app,
                            "sponsorImage.png",
                            BeloPreferences.PREF_KEY_STATION_SPONSOR_URL,
                            sponsorUrl);
                    if (successfulPull == true) {
                        // Expiry is the current time plus the seconds, stored as epoch
                        // milliseconds; with 3600 it lands one hour from now.
                        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                        calendar.add(GregorianCalendar.SECOND, sponsorExpTime);
                        prefs.putLongPref(BeloPreferences.PREF_KEY_STATION_SPONSOR_EXP_MS_UTC, calendar.getTimeInMillis());
                    }
                } else {
                    // Without a sponsor element both sponsor keys are removed.
                    prefs.removeKey(BeloPreferences.PREF_KEY_STATION_SPONSOR_EXP_MS_UTC);
                    prefs.removeKey(BeloPreferences.PREF_KEY_STATION_SPONSOR_URL);
                }

                // only if all images came across straightened out
                if (completionStatus) {
                    // After any failure the modified time stays unsaved, which keeps changedTime
                    // true so the next fetchBranding retries every download.
                    Debug.Log.d(TAG, "Storing PREF_KEY_STATION_LAST_MOD:" + cmsModTime);
                    prefs.putLongPref(BeloPreferences.PREF_KEY_STATION_LAST_MOD, cmsModTime);
                    prefs.putStringPref(BeloPreferences.PREF_KEY_STATION_NAME, newStationName);
                    prefs.putBooleanPref(BeloPreferences.PREF_KEY_IS_STATION_SET, true);

                    LocalBroadcastManager broadcastManager =
                            LocalBroadcastManager.getInstance(app);

                    // LocalBroadcastManager delivers by matching the action against receivers
                    // registered with it in this process.
                    Intent i = new Intent(app, SplashActivity.class);
                    i.setAction("com.zendatro.weathercastermini.brandingLoaded");
                    i.putExtra("BELO_EXTRA_RESULT", true);
                    broadcastManager.sendBroadcast(i);
                }
            }
        }
    }

    /**
     * Resolves coordinates to the nearest location row and reports it to MainActivity by local
     * broadcast; skipped when location is no longer required or either coordinate extra is
     * missing.
     */
    protected void handleFindNearestRowId(Intent _intent) {
        BeloApplication app = (BeloApplication) this.getApplication();
        BeloPreferences prefs = app.getPreferences();
        boolean useLocationServices = prefs.getBooleanPref(BeloPreferences.PREF_KEY_LOCATION_UPDATES_REQUIRED,
                BeloConstants.PREF_DEFAULT_LOCATION_UPDATES_REQUIRED);


        if ( useLocationServices
                && _intent.hasExtra("BELO_EXTRA_BUNDLE_LATITUDE")
                && _intent.hasExtra("BELO_EXTRA_BUNDLE_LONGITUDE") ){

            double currentLatitude = _intent.getDoubleExtra("BELO_EXTRA_BUNDLE_LATITUDE", 0d);
            double currentLongitude = _intent.getDoubleExtra("BELO_EXTRA_BUNDLE_LONGITUDE", 0d);
            // Can be INVALID_ZIP (-1) when nothing lies within range; that value is broadcast as
            // is.
            long closestZipcodeRowId = getClosestZipcodeRowId(app, currentLatitude, currentLongitude);

            // Tell the main activity which row is closest.
            LocalBroadcastManager broadcastManager =
                    LocalBroadcastManager.getInstance(app);

            Intent i = new Intent(app, MainActivity.class);
            i.setAction("com.zendatro.weathercastermini.nearestRowIdLocated");
            i.putExtra("BELO_EXTRA_BUNDLE_DB_ROWID", closestZipcodeRowId);
            broadcastManager.sendBroadcast(i);

        }
    }

    /**
     * Checks the preference cache first; only a miss runs the database search, which caches its
     * own result.
     */
    private long getClosestZipcodeRowId(BeloApplication app, double currentLatitude, double currentLongitude) {
        boolean spew = app.getProperties().getBooleanProp(BeloProperties.PROPS_SHOW_LOCATION_STREAM, false);

        String latlong = toCacheKey(currentLatitude, currentLongitude);
        // A stored -1 means no entry; any other stored row id is returned without querying the
        // database.
        long cached = app.getPreferences().getLongPref(latlong, -1L);
        if (cached != INVALID_ZIP) {
           if(spew) {
               Debug.Log.d(TAG, String.format("The closest entry for %s was cached, with rowid %s", latlong, cached));
           }
        } else {
            cached = getClosestZipcodeRowIdWithoutCache(app, currentLatitude, currentLongitude);
        }
        return cached;
    }

    private String toCacheKey(double currentLatitude, double currentLongitude) {
        // Rounds each coordinate to two decimals, so nearby fixes share one cache entry; for
        // example 32.7767, -96.7970 gives latlng:32.78,-96.80. String.format uses the default
        // locale, so the decimal separator follows it.
        return String.format("latlng:%.2f,%.2f", currentLatitude, currentLongitude);
    }


    /**
     * Searches bounding boxes of growing size, ranks the candidates by distance, and caches the
     * winner's row id under the rounded-coordinate key.
     */
    private long getClosestZipcodeRowIdWithoutCache(BeloApplication app, double currentLatitude, double currentLongitude) {
        BeloProperties props = app.getProperties();

        LocationHelper locationHelper = new LocationHelper(app);
        boolean spew = props.getBooleanProp(BeloProperties.PROPS_SHOW_LOCATION_STREAM, false);

        // Starting radius in miles from preferences, default 5.
        float searchDistance = app.getPreferences().getFloatPref(BeloPreferences.PREF_KEY_GPS_SEARCH_DISTANCE_MI, 5f);
        List<DBLocationData> results = Collections.emptyList();
        // Widen the search until at least 3 candidates are found or the distance reaches 200 miles
        while(results.size() < 3 && (searchDistance < 200) ){
            GeoUtils.GeoBoundingBox boundingBox = GeoUtils.getBoundingBox(currentLatitude, currentLongitude, searchDistance);
            if(spew){
                Debug.Log.d(TAG, boundingBox.toString());
            }
            // Each pass replaces the previous results rather than adding to them.
            results = locationHelper.getLocationsByDist(boundingBox);
            // Trace from the default 5: boxes of 5, 10, 20, 40, 80 and 160 miles are queried at
            // most, and after 160 the radius becomes 320 and the loop ends. A starting radius of
            // 200 or more queries nothing, giving INVALID_ZIP.
            searchDistance = searchDistance * 2f;
        }

        // Compute the distance to each candidate
        List<Pair<Double, DBLocationData>> closest = new ArrayList<>();

        for(DBLocationData entry :  results){
            // Unparseable coordinates default to 0, so such an entry is ranked by its distance
            // from latitude 0, longitude 0.
            double lat2 = StringUtils.parseWithDefault(entry.getAttribute(DBLocationData.KEY_ATTR_LATITUDE), 0d);
            double lon2 = StringUtils.parseWithDefault(entry.getAttribute(DBLocationData.KEY_ATTR_LONGITUDE), 0d);
            Double dist = GeoUtils.getDistance(currentLatitude, currentLongitude, lat2, lon2);
            closest.add(new Pair(dist, entry));
        }

        // Now sort out all the entries by their distances
        Collections.sort(closest, new GeoUtils.DistanceComparator());

        // and return the first entry in the list
        DBLocationData closestEntry;
        try {
            closestEntry = closest.get(0).second;
        } catch ( IndexOutOfBoundsException outOfBounds ){
            // An empty candidate list lands here; a diagnostic analytics event is sent and the
            // method returns without caching, so the next fix at this spot searches again.
            BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_DIAGNOSTIC_UNUSUAL, "Zipcode Search Failed +200 miles; user location: latitude:" + currentLatitude  + "longitude:" + currentLongitude);
            // nothing found within range
            return INVALID_ZIP;
        }

        if( spew ) {
            Double distance = closest.get(0).first;
            Debug.Log.d(TAG, "The Closest Entry is:" + distance);
            Debug.Log.d(TAG, closestEntry.toPrettyString());
        }

        // Row id from the entry's attribute; an unparseable value gives -1, which reads as a miss
        // if cached.
        long zip = StringUtils.parseWithDefault(closestEntry.getAttribute(DBLocationData.KEY_ATTR_ROWID), -1l);

        String latlong = toCacheKey(currentLatitude, currentLongitude);
        // The entry stays in preferences; nothing in this service expires it.
        app.getPreferences().putLongPref(latlong, zip);
        return zip;
    }

    /**
     * Handle a store in the database.
     *
     * @param _intent
     */
    private void handleLocationDBSave(Intent _intent) {
        BeloApplication app = (BeloApplication) this.getApplication();
        FeedManager fm = app.getFeedManager();

        // Persists first, then queues fetchBranding, which runs after this handler and, with no
        // entry bundle, picks up the primary location through getUserLocations.
        fm.persistLocationData();
        // Tell the branding information to update and save the new data
        Intent updateBranding = new Intent(this, BeloIntentService.class);
        updateBranding.setAction("com.zendatro.weathercastermini.fetchBranding");
        this.startService(updateBranding);
    }

    /**
     * Marks startup complete, tells the splash screen, then queues location registration and the
     * update timer when their preferences ask for them.
     */
    protected void handleStartupComplete(Intent _intent) {
        BeloApplication app = (BeloApplication) this.getApplication();
        BeloPreferences prefs = app.getPreferences();
        BeloProperties props = app.getProperties();

        System.out.println("BeloIntentService handleSendStartupComplete");

        // Set before the broadcast below is sent.
        props.putBooleanProp(BeloProperties.PROPS_STARTUP_COMPLETE, true);

        LocalBroadcastManager broadcastManager =
                LocalBroadcastManager.getInstance(app);
        Intent i = new Intent(app, com.zendatro.weathercastermini.activity.SplashActivity.class);
        // Same action string as this service's own startup action, but sent through
        // LocalBroadcastManager, so it reaches local receivers and does not re-enter this service.
        i.setAction("com.zendatro.weathercastermini.allStartupCompleted");
        broadcastManager.sendBroadcast(i);

        // Start location updates if they are required
        boolean requestLocationEnabled = prefs.getBooleanPref(BeloPreferences.PREF_KEY_LOCATION_UPDATES_REQUIRED,
                BeloConstants.PREF_DEFAULT_LOCATION_UPDATES_REQUIRED);

        if (requestLocationEnabled) {
            // Register for location updates
            Intent checkLocationPermissions = new Intent(this, BeloIntentService.class);
            checkLocationPermissions.setAction("com.zendatro.weathercastermini.registerLocationUpates");
            startService(checkLocationPermissions);
        }

        boolean enableUpdateTimer = prefs.getBooleanPref(BeloPreferences.PREF_KEY_FEED_UPDATE_TIMER_ENABLED,
                false);
        // Defaults to false, so the timer action is queued only when the preference is set.
        if (enableUpdateTimer) {
            Intent startUpdateTimer = new Intent(this, BeloIntentService.class);
            startUpdateTimer.setAction("com.zendatro.weathercastermini.startUpdateTimer");
            startService(startUpdateTimer);
        }

    }

    /**
     * Sends current conditions to the widget provider, preferring the location passed in the
     * intent and falling back to the primary user location.
     */
    private void handleWidgetFeedUpdate(Intent _intent) {

        BeloApplication app = (BeloApplication) this.getApplication();
        FeedManager fm = app.getFeedManager();

        DBLocationData closestLocation = null;
        CurrentWeatherData currentConditions = null;
        UserLocationEntry homeLocation = null;

        Bundle locationDBEntry = _intent.getBundleExtra("BELO_EXTRA_BUNDLE_DBLOCATION");

        if (locationDBEntry != null) {
            closestLocation = DBLocationData.fromBundle(locationDBEntry);
            Long zipcodeRowId = StringUtils.parseWithDefault(closestLocation.getRowId(), -1L);

            // A row id of -1, from a missing or unparseable value, skips the passed location and
            // the fallback below runs.
            if(-1l != zipcodeRowId) {
                currentConditions = (CurrentWeatherData) fm.getModelFeed(zipcodeRowId, TreeHeadDataMember.KEY_ELEM_CURRENT_DATA);
                homeLocation = new UserLocationEntry(closestLocation);
            }
        }

        // Also reached when the passed row produced no current conditions.
        if (currentConditions == null) {
            List<UserLocationEntry> locations = fm.getUserLocations();
            if (locations != null && locations.size() > 0) {
                homeLocation = locations.get(0);
                currentConditions = (CurrentWeatherData) fm.getModelFeed(homeLocation.getZipcodeRowid(), TreeHeadDataMember.KEY_ELEM_CURRENT_DATA);
                // The fallback replaces both location and conditions, so the widget gets a
                // matching pair.
                closestLocation = (DBLocationData) fm.getModelFeed(homeLocation.getZipcodeRowid(), TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA);
            }
        }

        // No conditions from either source means no broadcast.
        if (currentConditions != null) {
            Intent updateWidget = new Intent(app, CurrentWidgetProvider.class);
            updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateWidget.putExtra("BELO_EXTRA_BUNDLE_CURRENT_CONDITIONS", currentConditions);
            updateWidget.putExtra("BELO_EXTRA_BUNDLE_USER_LOCATION_ENTRY", homeLocation.writeBundle());
            if (closestLocation != null) {
                updateWidget.putExtra("BELO_EXTRA_BUNDLE_DBLOCATION", closestLocation.writeBundle());
            }


            // A system broadcast aimed at CurrentWidgetProvider by component with the
            // APPWIDGET_UPDATE action; LocalBroadcastManager does not deliver to manifest-declared
            // receivers such as widget providers.
            app.sendBroadcast(updateWidget);
        }

    }
}
