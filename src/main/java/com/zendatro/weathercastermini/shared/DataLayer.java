package com.zendatro.weathercastermini.shared;

import android.content.Context;
import android.content.Intent;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.BeloIntentService;
import com.zendatro.weathercastermini.db.FeedManager;
import com.zendatro.weathercastermini.db.LocationHelper;
import com.zendatro.weathercastermini.db.UserLocationEntry;
import com.zendatro.weathercastermini.feeds.DBLocationData;
import com.zendatro.weathercastermini.feeds.TreeHeadDataMember;
import com.squareup.otto.Bus;

import java.util.List;

/**
 * Entry point for location queries and data update requests. Holds the event bus on which
 * data updates are posted.
 * 
 */
public class DataLayer {

    /**
     * Event bus that posts on the main thread.
     */
    private static Bus bus = new MainThreadBus();

    /**
     * Generic callback for a finished request.
     * 
     * 
     */
    public interface DataLayerCallback<E> {

        void onFinished(E result);
    }

    /**
     * Returns the one shared bus. Posting and registering must both go through this instance, or
     * subscribers will not see the events.
     */
    public static Bus getBus() {
        return bus;
    }

    /**
     * Helper method so the client may not have to know about the
     * <code>BeloApplicaiton</code>.</br> Note: The given <code>text</code> should meet the
     * requirements for
     * {@link LocationHelper#autoCompleteByZipcode(java.lang.String)}.
     * 
     * @param ctx
     *            the context. May be null
     * @param text
     *            the auto complete text. May be null
     * @return a list of locations based on auto completion, or null if <code>ctx</code> or
     *         <code>text</code> is null
     */
    public static List<DBLocationData> getLocationsByZipCode(Context ctx, String text) {
        List<DBLocationData> result = null;

        // A null ctx or null text skips the lookup and returns null, not an empty list.
        if (ctx != null && text != null) {
            // The application context must be a BeloApplication, or the cast throws
            // ClassCastException.
            LocationHelper locationHelper = new LocationHelper(
                    (BeloApplication) ctx.getApplicationContext());
            result = locationHelper.autoCompleteByZipcode(text.toString());
        }

        return result;
    }

    /**
     * Helper method so the client may not have to know about the
     * <code>BeloApplication</code>.</br> Note: The given <code>text</code> should meet the
     * requirements for
     * {@link LocationHelper#getAutoCompleteLocationsByCityAndState(java.lang.String)} .
     * 
     * @param ctx
     *            the context. May be null
     * @param text
     *            the auto complete text. May be null
     * @return a list of <code>DBLocationData</code> based on auto completion, or null if
     *         <code>ctx</code> or <code>text</code> is null
     */
    public static List<DBLocationData> getLocationsByCity(Context ctx, String text) {
        List<DBLocationData> result = null;

        if (ctx != null && text != null) {
            LocationHelper locationHelper = new LocationHelper(
                    (BeloApplication) ctx.getApplicationContext());
            result = locationHelper.getAutoCompleteLocationsByCityAndState(text);
        }

        return result;
    }

    /**
     * Helper method so the client may not have to know about the
     * <code>BeloApplicaiton</code>.</br> Get the current GPS location.
     * 
     * @return null if there is no GPS location or no model feed was found. Otherwise will
     *         return a <code>DBLocationData</code> that corresponds to the zip code of the GPS
     *         location
     */
    public static DBLocationData getGpsLocation() {
        // Reads the static application reference instead of a Context, so callers need not pass
        // one.
        UserLocationEntry unsaved = BeloApplication.applicationReference.getGpsLocation();
        FeedManager fm = BeloApplication.applicationReference.getFeedManager();
        DBLocationData md = null;
        if (unsaved != null) {
            // The result is cast to DBLocationData, so this key must yield that type or the cast
            // throws.
            md = (DBLocationData) fm.getModelFeed(unsaved.getZipcodeRowid(),
                    TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA);
        }
        return md;
    }

    /**
     * Gets the home location. Will only return the first item.
     * 
     * @return null if there is no location
     */
    public static DBLocationData getHomeLocation() {
        // The first saved user location is taken as home. An empty list gives null, but the list
        // itself must not be null.
        List<UserLocationEntry> locations = BeloApplication.applicationReference.getFeedManager()
                .getUserLocations();
        return locations.size() > 0 ? (DBLocationData) BeloApplication.applicationReference
                .getFeedManager().getModelFeed(locations.get(0).getZipcodeRowid(),
                        TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA) : null;
    }

    /**
     * Asks for the Seven Day Forecast information. It sends a request which is asynchronous. Any
     * UI Components must register with the Otto framework to receive the update.
     * 
     * @param zipCodeRowId
     *            the zip code row i.e the zip code to update
     * @param ctx
     *            the base context(Activity Context)
     */
    public static void askForSevenDayForecastInfo(long zipCodeRowId, Context ctx) {

        // The action and extra key are plain strings. They must match exactly what
        // BeloIntentService checks for. ctx must not be null.
        Intent seventDayForecastInfoIntent = new Intent(ctx, BeloIntentService.class);
        seventDayForecastInfoIntent.setAction("INTENT_UPDATE_SEVENDAY_FORECAST_INFO");
        seventDayForecastInfoIntent.putExtra("EXTRA_KEY_BUNDLE_ZIPCODE", zipCodeRowId);
        ctx.startService(seventDayForecastInfoIntent);
    }

    /**
     * Requests the hourly summary for the given zip code row. The call returns at once, and the
     * result arrives asynchronously.
     */
    public static void askForHourlySummary(long zipCodeRowId, Context ctx) {

        Intent hourlySummaryIntent = new Intent(ctx, BeloIntentService.class);
        hourlySummaryIntent.setAction("INTENT_UPDATE_HOURLY_SUMMARY");
        hourlySummaryIntent.putExtra("EXTRA_KEY_BUNDLE_ZIPCODE", zipCodeRowId);
        ctx.startService(hourlySummaryIntent);
    }

    /**
     * Same request pattern as above, differing only in the action string.
     */
    public static void askForMegaFeed(long zipCodeRowId, Context ctx) {

        Intent megaFeedIntent = new Intent(ctx, BeloIntentService.class);
        megaFeedIntent.setAction("INTENT_UPDATE_MEGA_FEED");
        megaFeedIntent.putExtra("EXTRA_KEY_BUNDLE_ZIPCODE", zipCodeRowId);
        ctx.startService(megaFeedIntent);
    }
}
