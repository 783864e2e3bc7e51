/*
 * Sends usage data to Google Analytics through the tracker owned by BeloApplication. Screen views
 * go through setCurrentScreenView and trackPageView. Events go through the sendEasyTrackerEvent
 * overloads, which all funnel into the three-argument form. The string constants are the event
 * actions and screen paths that callers pass in. addLocationEvent combines the event path with
 * BeloPreferences flags, so each location-count milestone event goes out once per stored
 * preference set, and two further events go out on every call. Every method reads
 * BeloApplication.applicationReference, so none may run before the application's onCreate has set
 * it.
 */
package com.zendatro.weathercastermini;

import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.Debug;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public final class BeloAnalytics {
    public static final String TAG = "BeloAnalytics";
    public static final String ANALYTICS_ACCOUNT_ID = "UA-XXXXXXXX-X";
    /**
     * Category set on every event built by sendEasyTrackerEvent, so all events from this app share
     * one category and are told apart by action and label.
     */
    public static final String CATEGORY_ANDROID = "AndroidAction";

    public static final String TIMING_VAR_LOAD_SPLASH = "TIMING_VAR_LOAD_SPLASH";
    public static final String TIMING_CATEGORY_BRANDING = "TIMING_CATEGORY_BRANDING";
    public static final String TIMING_CATEGORY_INTERNET = "TIMING_CATEGORY_INTERNET";
    public static final String TIMING_CATEGORY_FEED_LOAD = "TIMING_CATEGORY_FEED_LOAD";
    public static final String TIMING_CATEGORY_FEED_PARSE = "TIMING_CATEGORY_FEED_PARSE";

    /**
     * Event action strings. The parenthesised prefix names the screen or tile the action came
     * from, such as SidePanel or MapTile, and the whole text is sent unchanged as the event
     * action.
     */
    public static final String ACTION_CELCIUS_TAPPED = "(SidePanel) Celcius Tapped";
    public static final String ACTION_FARENHEIT_TAPPED = "(SidePanel) Farenheit Tapped";
    public static final String ACTION_SIDE_PANEL_OPENED_VIA_MENU = "(SidePanel) Opened via Menu Button";
    public static final String ACTION_SIDE_PANEL_CLOSED_VIA_MENU = "(SidePanel) Closed via Menu Button";
    public static final String ACTION_SIDE_PANEL_OPENED_VIA_DRAG = "(SidePanel) Opened via Drag";
    public static final String ACTION_SIDE_PANEL_CLOSED_VIA_DRAG = "(SidePanel) Closed via Drag";
    public static final String ACTION_CLOSED_VIA_LOCATION_TAP = "(SidePanel) Closed via Location Tapped";
    public static final String ACTION_ADD_LOCATION = "(SidePanel) Add Location";
    public static final String ACTION_PRIVACY_OPENED = "(SidePanel) Privacy Policy Opened";
    public static final String ACTION_TOS_OPENED = "(SidePanel) Terms of Service Opened";
    public static final String ACTION_CREDITS_OPENED = "(SidePanel) Credits Tapped";
    public static final String ACTION_SHARE_APP_BY_TWITTER = "(SidePanel) Share App Details via Twitter Tapped";
    public static final String ACTION_SHARE_APP_BY_FACEBOOK = "(SidePanel) Share App Details via Facebook Tapped";
    public static final String ACTION_SHARE_APP_BY_EMAIL = "(SidePanel) Share App Details via Email Tapped";
    public static final String ACTION_PUSH_NOTIFICATIONS_OFF = "(SidePanel) Push Notifications Off";
    public static final String ACTION_PUSH_NOTIFICATIONS_ON = "(SidePanel) Push Notifications On";
    public static final String ACTION_NEW_HOME_VIA_ADD = "(SidePanel) New Home via Add Location";
    public static final String ACTION_NEW_HOME_VIA_MOVE = "(SidePanel) New Home via Move Location";
    public static final String ACTION_NEW_HOME_VIA_REMOVE = "(SidePanel) New Home via Remove Location";
    public static final String ACTION_CLOSED_VIA_NEW_LOCATION = "(SidePanel) Closed via New Location";
    public static final String ACTION_LOCATION_CHANGED_ORDER = "(SidePanel) Location changed Order";
    public static final String ACTION_GOTO_LOCATION = "(SidePanel) Goto Location";
    public static final String ACTION_REMOVE_LOCATION = "(SidePanel) Remove Location";
    public static final String ACTION_SHARE_SETTINGS_OPENED = "(SidePanel) Share Settings Opened";
    public static final String ACTION_SHARE_SETTINGS_CLOSED = "(SidePanel) Share Settings Closed";
    public static final String ACTION_TITLE_BAR_POST = "(TitleBar) Make a Post Tapped";
    public static final String ACTION_CURRENT_COND_OPENED = "(CurrentConditionsTile) Toggled Open";
    public static final String ACTION_CURRENT_COND_CLOSED = "(CurrentConditionsTile) Toggled Closed";
    public static final String ACTION_REFRESH_FORECAST = "(CurrentConditionsTile) Refresh Tapped";
    public static final String ACTION_FORECAST_SWIPE_LOCATION = "(ForecastScreen) Swiped Locations";
    public static final String ACTION_HOURLY_CELL_EXPAND = "(HourlyTile) Expanded Hour Cell";
    public static final String ACTION_HOURLY_CELL_CLOSED = "(HourlyTile) Closed Hour Cell";
    public static final String ACTION_WEEKLY_EXPANDED = "(WeeklyTile) Expanded Daily Cell";
    public static final String ACTION_WEEKLY_CLOSED = "(WeeklyTile) Closed Daily Cell";
    public static final String ACTION_GPS_AUTHORIZED = "(GPS) Authorized";
    public static final String ACTION_GPS_DENIED = "(GPS) Denied";
    public static final String ACTION_ADD_LOCATION_TAP = "(AddLocationTile) Add Location Tapped";
    public static final String ACTION_HURRICANE_ALERT_TAPPED = "(HurricaneTile) Alert Tile Tapped";
    public static final String ACTION_HURRICANE_CHANGED_TO_STORM = "(HurricaneTile) Changed to Storm";
    public static final String ACTION_HURRICANE_NEXT_TRACK = "(HurricaneTile) Next Track Tapped";
    public static final String ACTION_HURRICANE_PREV_TRACK = "(HurricaneTile) Previous Track Tapped";
    public static final String ACTION_HURRICANE_OPACITY = "(HurricaneTile) Opacity Changed";
    public static final String ACTION_GALLERY_IMAGE_TAPPED = "(GalleryTile) Image Tapped";
    public static final String ACTION_MAP_TILE_PUCK = "(MapTile) Puck Turned On";
    public static final String ACTION_MAP_TILE_RECENTER = "(MapTile) Recenter Map Tapped";
    public static final String ACTION_MAP_TILE_OPACITY = "(MapTile) Opacity Changed";
    public static final String ACTION_MAP_TILE_PLAY_ANIM = "(MapTile) Play Animated Radar";
    public static final String ACTION_MAP_TILE_STOP_ANIM = "(MapTile) Stop Animated Radar";
    public static final String ACTION_WEATHERCASTER_LOGIN = "(All) WeatherCaster Login";
    public static final String ACTION_FACEBOOK_LOGIN = "(All) Facebook Login";
    public static final String ACTION_TWITTER_MSG_SENT = "(All) Twitter Message Sent";
    public static final String ACTION_SHARE_SETTINGS_LOGIN_WC = "(ShareSettingsScreen) Login via WeatherCaster";
    public static final String ACTION_SHARE_SETTINGS_UNLINK_WC = "(ShareSettingsScreen) WeatherCaster Unlink";
    public static final String ACTION_SHARE_SETTINGS_LOGIN_TWITTER = "(ShareSettingsScreen) Login via Twitter";
    public static final String ACTION_SHARE_SETTINGS_UNLINK_TWITTER = "(ShareSettingsScreen) Twitter Unlink";
    public static final String ACTION_SHARE_SETTINGS_FB_LOGIN = "(ShareSettingsScreen) Login via Facebook";
    public static final String ACTION_SHARE_SETTINGS_UNLINK_FB = "(ShareSettingsScreen) Facebook Unlink";
    public static final String ACTION_POST_SUBMIT_TAPPED = "(MakeAPost) Submit Tapped";
    public static final String ACTION_POST_TWITTER_LOGO_TAPPED = "(MakeAPost) Twitter Logo Tapped";
    public static final String ACTION_POST_FACEBOOK_LOGO_TAPPED = "(MakeAPost) Facebook Logo Tapped";
    public static final String ACTION_POST_WEATHERCASTER_LOGO_TAPPED = "(MakeAPost) WeatherCaster Logo Tapped";
    public static final String ACTION_POST_STATION_LOGO_TAPPED = "(MakeAPost) Station Logo Tapped";
    public static final String ACTION_POST_PHOTO_LIB_OPENED = "(MakeAPost) Photo Library Opened";
    public static final String ACTION_POST_PHOTO_VIA_CAMERA = "(MakeAPost) Photo Chosen via Camera";
    public static final String ACTION_POST_PHOTO_VIA_LIBRARY = "(MakeAPost) Photo Chosen via Library";
    public static final String ACTION_POST_PHOTO_LIB_CLOSED = "(MakeAPost) Photo Library Closed";
    public static final String ACTION_POST_CLOSED_VIA_CANCEL = "(MakeAPost) Closed via Cancel";
    public static final String ACTION_MAIL_COMPOSER_CANCELED = "(MailComposer) Mail Composer Canceled";
    public static final String ACTION_MAIL_COMPOSER_SENT = "(MailComposer) Mail Composer Sent";
    public static final String ACTION_SHARE_SCREEN_CANCEL_TAPPED = "(ShareScreen) Cancel Tapped";
    public static final String ACTION_SHARE_SCREEN_EMAIL_TAPPED = "(ShareScreen) Email Tapped";
    public static final String ACTION_SHARE_SCREEN_FACEBOOK_TAPPED = "(ShareScreen) Facebook Tapped";
    public static final String ACTION_SHARE_SCREEN_TWITTER_TAPPED = "(ShareScreen) Twitter Tapped";
    public static final String ACTION_DIAGNOSTIC_ERROR = "(Diagnostic) Error Event";
    public static final String ACTION_DIAGNOSTIC_UNUSUAL = "(Diagnostic) Unusal Event";
    public static final String ACTION_RATE_APP_NOW = "(RateThisApp) Rate This App";
    public static final String ACTION_RATE_APP_LATER = "(RateThisApp) Remind Later";
    public static final String ACTION_RATE_APP_DECLINED = "(RateThisApp) Declined";
    public static final String ACTION_APP_MINIMIZED = "(All) App Minimized";
    public static final String ACTION_APP_ACTIVATED = "(All) App Activated";
    public static final String ACTION_LAUNCHED = "(All) Launch";
    /**
     * Milestone actions sent by addLocationEvent, each guarded by its own preference flag. The
     * five-locations action fires at a count of five or more, not exactly five.
     */
    public static final String ACTION_FIRST_LOCATION_ADDED = "(All) First Location Added";
    public static final String ACTION_SECOND_LOCATION_ADDED = "(All) Second Location Added";
    public static final String ACTION_THIRD_LOCATION_ADDED = "(All) Third Location Added";
    public static final String ACTION_FIVE_LOCATIONS_ADDED = "(All) Five or More Locations Added";
    public static final String ACTION_STATION_ADDED = "(All) Station Added";
    public static final String ACTION_VIDEO_TILE_PLAY = "(VideoTile) Play Movie";


    /**
     * Screen path fragments, each starting with a slash. setCurrentScreenView prepends /Android,
     * so SCREEN_FORECAST is reported as /Android/ForeCast.
     */
    public static final String SCREEN_LAUNCH = "/Launch";
    public static final String SCREEN_SIDE_PANEL = "/SidePanel";
    public static final String SCREEN_GALLERY_SINGLE = "/GalleryTileSingleImage";
    public static final String SCREEN_CAMERA = "/Camera";
    public static final String SCREEN_MAKE_TWEET = "/MakeATweet";
    public static final String SCREEN_MAKE_POST = "/MakeAPost";
    public static final String SCREEN_EXPANDED_TILE = "/ExpandedLiveTile";
    public static final String SCREEN_FORECAST = "/ForeCast";
    public static final String SCREEN_MAP_RADAR = "/MapTileRadar";
    public static final String SCREEN_MAP_SATELLITE = "/MapTileSatellite";
    public static final String SCREEN_MAP_TEMPERATURE = "/MapTileTemperature";
    public static final String SCREEN_MAP_HUMIDITY = "/MapTileHumidity";
    public static final String SCREEN_MAP_PRECIP = "/MapTilePrecipitation";
    public static final String SCREEN_PRIVACY_POLICY = "/PrivacyPolicy";
    public static final String SCREEN_TOS = "/TermsOfService";
    public static final String SCREEN_CREDITS = "/Credits";
    public static final String SCREEN_SHARE_SCREEN = "/ShareScreen";
    public static final String SCREEN_SHARE_SETTINGS = "/ShareSettings";

    /**
     * A null name is ignored and nothing is sent. Any other name is reported with /Android
     * prepended, so callers pass the SCREEN_ constants without that prefix.
     */
    public static void setCurrentScreenView(String screenViewName) {
        if (screenViewName != null) {
            String nameWithAndroid = "/Android" + screenViewName;
            init();
            trackPageView(nameWithAndroid);
        }
    }

    public static void init() {
    }

    /**
     * setScreenName stores the name on the shared tracker. The screen-view hit that follows, and
     * any later hit from the same tracker, carries that name until it is set again.
     */
    public static void trackPageView(String screenViewName) {
        BeloApplication appInstance = BeloApplication.applicationReference;
        Tracker t = appInstance.getTracker();
        t.setScreenName(screenViewName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Passes null for the label, and the next overload passes null for the value. The
     * three-argument form drops nulls, so this sends an event with only category and action.
     */
    public static void sendEasyTrackerEvent(String action) {
        sendEasyTrackerEvent(action, null);
    }

    public static void sendEasyTrackerEvent(String action, String label) {
        sendEasyTrackerEvent(action, label, null);
    }

    /**
     * Builds one event hit with category CATEGORY_ANDROID plus whichever of action, label and
     * value are non-null, then sends it. Example: (ACTION_MAP_TILE_OPACITY, "radar", 50L) sends
     * category AndroidAction, that action, label radar and value 50. When the application yields
     * no tracker, the event is dropped and only a debug line is logged.
     */
    public static void sendEasyTrackerEvent(String action, String label, Long value) {
        init();
        BeloApplication appInstance = BeloApplication.applicationReference;
        Tracker t = appInstance.getTracker();
        if (t != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            if (action != null)
                builder.setAction(action);
            builder.setCategory(CATEGORY_ANDROID);
            if (label != null)
                builder.setLabel(label);
            if (value != null)
                builder.setValue(value.longValue());
            // build() turns the builder into the parameter map that the tracker's send method
            // takes.
            Map<String, String> eventMap = builder.build();
            t.send(eventMap);
        } else {
            Debug.Log.d(TAG, "Could not initialize App Tracker");
        }
    }

    /**
     * Call with the location count after a location has been added. All four milestone flags are
     * read once up front, so the checks below use their values from before this call. Each flag is
     * stored as true when its event is sent, so later calls with the same or a higher count skip
     * that milestone.
     */
    public static void addLocationEvent(int numLocations) {
        init();
        BeloApplication appInst = BeloApplication.applicationReference;
        BeloPreferences prefs = appInst.getPreferences();
        boolean firstLocAdded = prefs.getBooleanPref(BeloPreferences.PREF_KEY_FIRST_LOCATION_ADDED, false);
        boolean secondLocAdded = prefs.getBooleanPref(BeloPreferences.PREF_KEY_SECOND_LOCATION_ADDED, false);
        boolean thirdLocAdded = prefs.getBooleanPref(BeloPreferences.PREF_KEY_THIRD_LOCATION_ADDED, false);
        boolean fivePlusAdded = prefs.getBooleanPref(BeloPreferences.PREF_KEY_FIVE_LOCATIONS_ADDED, false);

        // Only a count of exactly 1 sends the new-home-via-add action; counts of 0 or above 1 skip
        // it.
        if (numLocations == 1) {
            sendEasyTrackerEvent(BeloAnalytics.ACTION_NEW_HOME_VIA_ADD);
        }

        // The milestone checks are independent rather than else-if, so one call can send several
        // of them. Example with no flags set and numLocations 3: the first, second and third
        // events are sent and their flags stored. The five-or-more check fails because 3 is not
        // above 4. A later call with 5 then sends only the five-or-more event.
        if (numLocations > 0 && !firstLocAdded) {
            prefs.putBooleanPref(BeloPreferences.PREF_KEY_FIRST_LOCATION_ADDED, true);
            sendEasyTrackerEvent(BeloAnalytics.ACTION_FIRST_LOCATION_ADDED);
        }

        if (numLocations > 1 && !secondLocAdded) {
            prefs.putBooleanPref(BeloPreferences.PREF_KEY_SECOND_LOCATION_ADDED, true);
            sendEasyTrackerEvent(BeloAnalytics.ACTION_SECOND_LOCATION_ADDED);
        }

        if (numLocations > 2 && !thirdLocAdded) {
            prefs.putBooleanPref(BeloPreferences.PREF_KEY_THIRD_LOCATION_ADDED, true);
            sendEasyTrackerEvent(BeloAnalytics.ACTION_THIRD_LOCATION_ADDED);
        }

        // Above 4 means five or more locations, matching the wording of the action.
        if (numLocations > 4 && !fivePlusAdded) {
            prefs.putBooleanPref(BeloPreferences.PREF_KEY_FIVE_LOCATIONS_ADDED, true);
            sendEasyTrackerEvent(BeloAnalytics.ACTION_FIVE_LOCATIONS_ADDED);
        }

        // These two actions are sent on every call, including a count of 0, where no milestone
        // fires.
        sendEasyTrackerEvent(BeloAnalytics.ACTION_ADD_LOCATION);
        sendEasyTrackerEvent(BeloAnalytics.ACTION_CLOSED_VIA_NEW_LOCATION);
    }

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private BeloAnalytics() {}
}
