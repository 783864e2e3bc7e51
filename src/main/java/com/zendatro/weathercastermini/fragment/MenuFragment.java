/*
 * Builds the sliding side menu as one drag-and-drop list: a search row at the top, one row per
 * saved location, and a preferences row at the bottom. A single adapter reads the location list
 * from the application's FeedManager on every call, picks one of three row makers by position, and
 * starts a database-save service on every refresh. Adding, deleting and reordering rows all edit
 * that shared list in place and then call notifyDataSetChanged, which both redraws and persists.
 * The host activity must be MainActivity, and it is also what pages the main view to the location
 * that was picked, added or removed.
 */
package com.zendatro.weathercastermini.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.BeloConstants;
import com.zendatro.weathercastermini.BeloIntentService;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.MainActivity;
import com.zendatro.weathercastermini.activity.ShareSettingsActivity;
import com.zendatro.weathercastermini.activity.StaticViewActivity;
import com.zendatro.weathercastermini.amazon.AmazonClient;
import com.zendatro.weathercastermini.db.FeedManager;
import com.zendatro.weathercastermini.db.LocationHelper;
import com.zendatro.weathercastermini.db.UserLocationEntry;
import com.zendatro.weathercastermini.feeds.CurrentWeatherData;
import com.zendatro.weathercastermini.feeds.DBLocationData;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.feeds.TreeHeadDataMember;
import com.zendatro.weathercastermini.feeds.WeatherImageConstants;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.BeloUtils;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.TimeUtils;
import com.zendatro.weathercastermini.view.ListViewRowMaker;
import com.terlici.dragndroplist.DragNDropAdapter;
import com.terlici.dragndroplist.DragNDropListView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the left menu within the sliding view.
 */
public final class MenuFragment extends Fragment implements
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Log tag used by every debug and error message from this fragment and its inner classes.
     */
    private static final String TAG = Debug.getTag(MenuFragment.class);

    /**
     * Base URL for the bundled HTML pages; the terms of service and privacy policy are loaded from
     * files under it.
     */
    private static final String ASSET_BASE_PATH = "file:///android_asset/www";

    /**
     * View-type ids; they also index the MAKERS array, so the three values must stay 0, 1 and 2.
     * SEARCH_ROW also doubles as the adapter position of the search row.
     */
    private static final int SEARCH_ROW = 0;
    private static final int LOCATION_ROW = 1;
    private static final int PREFERENCES_ROW = 2;

    /**
     * Set in onAttach and read by nearly every method, so no adapter or row code should run before
     * the fragment is attached.
     */
    private BeloApplication mApp;
    private View mView;
    private DragNDropListView mLocationList;
    /**
     * Location shown on the main screen; rows compare against it by reference (==), not by equals,
     * to pick the highlight colour.
     */
    private UserLocationEntry mCurrentlyViewed;

    /**
     * Adapter position (not list index) of the row whose delete confirmation is showing, or -1
     * when none is. Only one row can be in that state at a time.
     */
    private int mDeletingRow = -1;

    /**
     * Created with the fragment instead of in onCreateView, so setCurrentLocation and
     * addUserLocationEntry can refresh it at any time.
     */
    private final LocationMenuAdapter mAdapter = new LocationMenuAdapter();


    /**
     * Only the temperature-unit key matters here: redrawing makes every location row format its
     * temperature in the new unit.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
        String key) {
        if (BeloPreferences.PREF_KEY_DISPLAY_IS_FARENHEIT.equals(key)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * May be called from any thread; the append and the refresh are posted to the UI thread,
     * because the adapter reads the same list while the list view lays out.
     */
    public void addUserLocationEntry(final UserLocationEntry toAdd) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appends straight to the list returned by getUserLocations, the same call the
                // adapter uses for its count and items. The refresh that follows also triggers the
                // database save.
                final List<UserLocationEntry> entries = mApp.getFeedManager().getUserLocations();
                entries.add(toAdd);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Hides the soft keyboard, clears the search text and drops focus. It does nothing when the
     * search row has not been inflated, so findViewById returns null.
     */
    public void hideKeyboard() {
        MainActivity activity = (MainActivity) getActivity();
        AutoCompleteTextView locationText = (AutoCompleteTextView) mView
            .findViewById(R.id.search_box);
        if (locationText != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(locationText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
            locationText.setText(null);
            locationText.clearFocus();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Compares classes exactly, so a subclass of MainActivity is rejected as well. The many
        // casts to MainActivity elsewhere depend on this check.
        if (!activity.getClass().equals(MainActivity.class)) {
            throw new IllegalStateException(MenuFragment.class
                .getCanonicalName() + "attached to illegal activity type: "
                + activity.getClass().getCanonicalName());
        }
        // Caches the application, whose FeedManager and preferences every adapter and row method
        // uses.
        mApp = (BeloApplication) activity.getApplication();
        if (mApp == null) {
            throw new IllegalStateException(
                "Cannot have MenuFragment without an Application");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflates the menu and wires the list to the adapter. The list view takes its drag handle
        // id from getDragHandler.
        mView = inflater.inflate(R.layout.menu_layout, container, false);
        mLocationList = (DragNDropListView) mView
            .findViewById(R.id.locations_list);
        mLocationList.setDragNDropAdapter(mAdapter);
        // Lets focusable children such as the search box, buttons and toggle inside rows take
        // focus and clicks instead of the row swallowing them.
        mLocationList.setItemsCanFocus(true);
        return mView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so unit changes redraw the list only while the fragment is in the
        // foreground.
        mApp.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mApp.getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Pass the location we're looking at, so we can show the user which
     * location is on the screen.
     * 
     * @param location
     */
    public void setCurrentLocation(UserLocationEntry location) {
        // Stores the reference and redraws so the matching row gets the selected colour. Because
        // the adapter's refresh also starts a database save, every call here triggers one.
        if (mAdapter != null) {
            mCurrentlyViewed = location;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Records the analytics event, then opens the credits layout by resource id in the static page
     * screen.
     */
    private void showCredits() {
        BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_CREDITS_OPENED);
        String title = getActivity().getString(R.string.credits);
        showPage(title, R.layout.credits);
    }

    /**
     * Opens StaticViewActivity with a layout resource id. The overload below passes a URL instead,
     * and the two differ only in which extra they send.
     */
    private void showPage(String title, int resId) {
        Intent showPageIntent = new Intent(getActivity(),
            StaticViewActivity.class);
        showPageIntent.putExtra(StaticViewActivity.PAGE_TITLE_EXTRA, title);
        showPageIntent.putExtra(StaticViewActivity.RESOURCE_ID_EXTRA, resId);
        getActivity().startActivity(showPageIntent);
        // Must run right after startActivity for the slide-in animation to apply to this
        // transition.
        overridePendingTransition();
    }

    /**
     * Slide-in transition for pages opened from the menu
     */
    private void overridePendingTransition() {
        getActivity().overridePendingTransition(R.anim.slide_left_in,
            R.anim.hold_still);
    }

    /**
     * Requests the keyboard for the search box. SHOW_IMPLICIT means the system may decline when
     * the user has not asked for input.
     */
    public void showKeyboard() {
        MainActivity activity = (MainActivity) getActivity();
        AutoCompleteTextView locationText = (AutoCompleteTextView) mView
            .findViewById(R.id.search_box);
        InputMethodManager inputManager = (InputMethodManager) activity
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(locationText,
            InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Records the analytics event and opens the bundled privacy policy page from the asset base
     * path.
     */
    private void showPrivacyPolicy() {
        BeloAnalytics
            .sendEasyTrackerEvent(BeloAnalytics.ACTION_PRIVACY_OPENED);
        String title = getActivity().getString(R.string.privacy_policy);
        showPage(title, ASSET_BASE_PATH + "/privacy_policy.html");
    }

    /**
     * Same as the layout overload, but the page is loaded from the given URL, such as an
     * android_asset path.
     */
    private void showPage(String title, String url) {
        Intent showPageIntent = new Intent(getActivity(),
            StaticViewActivity.class);
        showPageIntent.putExtra(StaticViewActivity.PAGE_TITLE_EXTRA, title);
        showPageIntent.putExtra(StaticViewActivity.URL_TO_LOAD_EXTRA, url);
        getActivity().startActivity(showPageIntent);
        overridePendingTransition();
    }

    /**
     * Records the analytics event and opens the bundled terms-of-service page from the asset base
     * path.
     */
    private void showTOS() {
        BeloAnalytics
            .sendEasyTrackerEvent(BeloAnalytics.ACTION_TOS_OPENED);
        String title = getActivity().getString(R.string.tos);
        showPage(title, ASSET_BASE_PATH + "/terms_of_service.html");
    }

    /**
     * Three distinct view types based on the row's position: position 0 is
     * the search box, the last position is the preferences row, and the rows
     * in between are the user's locations.
     * 
     */
    private class LocationMenuAdapter extends BaseAdapter implements
        DragNDropAdapter {
        /**
         * One maker per view type, indexed by the view-type constants; all three are built
         * together the first time any is needed.
         */
        private final ListViewRowMaker[] MAKERS = new ListViewRowMaker[3];

        /**
         * Id of the view inside each location row that starts a drag in DragNDropListView.
         */
        @Override
        public int getDragHandler() {
            return R.id.drag_handle;
        }

        @Override
        public int getCount() {
            final List<UserLocationEntry> entries = mApp.getFeedManager()
                .getUserLocations();
            // Location count plus one search row and one preferences row, so an empty list still
            // gives 2 rows.
            return entries.size() + 1 + 1;
        }

        @Override
        public UserLocationEntry getItem(int position) {
            final List<UserLocationEntry> entries = mApp.getFeedManager()
                .getUserLocations();
            UserLocationEntry entry;
            // Maps an adapter position to a list index by subtracting the search row. For example,
            // position 3 returns entries.get(2), and the search and preferences rows return null.
            switch (getItemViewType(position)) {
            case SEARCH_ROW:
            case PREFERENCES_ROW:
                entry = null;
                break;
            default:
                entry = entries.get(position - 1);
                break;
            }
            return entry;
        }

        @Override
        public long getItemId(int position) {
            // Required for interface, but not used
            return 0;
        }

        /**
         * With 3 locations the count is 5: position 0 is the search row, position 4 is the
         * preferences row, and positions 1 to 3 are location rows.
         */
        @Override
        public int getItemViewType(int position) {
            return position == SEARCH_ROW ? SEARCH_ROW : getCount() - 1 == position ? PREFERENCES_ROW
                : LOCATION_ROW;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return refreshView(position, convertView, parent);
        }

        /**
         * Delegates row building to the maker for the view type, then reapplies the highlight
         * colour. Recycled views are therefore always reset to selected or normal.
         */
        public View refreshView(int position, View convertView, ViewGroup parent) {
            View actualView = getMakerForViewType(getItemViewType(position))
                .populateView(position, convertView, parent, this);
            // Null for the search and preferences rows, so those always get the normal colour.
            UserLocationEntry location = mAdapter.getItem(position);
            if (mCurrentlyViewed != null && mCurrentlyViewed == location) {
                actualView.setBackgroundColor(getResources().getColor(
                    R.color.location_list_selected));
            }
            else {
                actualView.setBackgroundColor(getResources().getColor(
                    R.color.location_list_normal));
            }
            return actualView;
        }

        /**
         * Lazily fills all three slots at once; the activity's inflater is used, so this must run
         * while the fragment is attached.
         */
        private ListViewRowMaker getMakerForViewType(int itemViewType) {
            ListViewRowMaker maker = MAKERS[itemViewType];
            if (maker == null) {
                LayoutInflater layoutInflater = getActivity()
                    .getLayoutInflater();
                MAKERS[SEARCH_ROW] = new SearchRowMaker(layoutInflater);
                MAKERS[PREFERENCES_ROW] = new PreferencesRowMaker(
                    layoutInflater);
                MAKERS[LOCATION_ROW] = new LocationRowMaker(layoutInflater);
                maker = MAKERS[itemViewType];
            }
            return maker;

        }

        /**
         * Starting a drag cancels any pending delete confirmation, and resets the dragged row's
         * delete button to its first-stage icon.
         */
        @Override
        public void onItemDrag(DragNDropListView parent, View view,
            int position, long id) {
            mApp.getFeedManager().getUserLocations();
            LocationRowMaker.ViewHolder holder = (LocationRowMaker.ViewHolder) view
                .getTag();
            holder.deleteButton
                .setImageResource(R.drawable.button_delete_location_row);
            holder.cancelDeleteButton.setVisibility(View.GONE);
            mDeletingRow = -1;
            view.invalidate();
            parent.invalidate();
        }

        /**
         * Reorders the shared location list after a drop, re-subscribes the first location for
         * pushes, refreshes and saves. If the dragged row lands on position 1, it also requests
         * branding for the new first location.
         */
        @Override
        public void onItemDrop(DragNDropListView parent, View view,
            int startPosition, int endPosition, long id) {
            final List<UserLocationEntry> entries = mApp.getFeedManager()
                .getUserLocations();
            LocationRowMaker.ViewHolder holder = (LocationRowMaker.ViewHolder) view
                .getTag();
            holder.deleteButton
                .setImageResource(R.drawable.button_delete_location_row);
            holder.cancelDeleteButton.setVisibility(View.GONE);

            // Both positions include the search row at position 0, so subtracting 1 turns them
            // into list indexes.
            int insertPosition = endPosition - 1;
            int removePosition = startPosition - 1;

            // When moving down, removing the item first shifts later items up by one. Example:
            // entries [A,B,C,D], drag from 1 to 4 gives remove 0 and insert 3, which becomes 2, so
            // the result is [B,C,A,D].
            if (removePosition < insertPosition) {
                insertPosition--;
            }
            /*
             * Keep the insert position within the bounds of the list.
             */
            insertPosition = Math
                .max(0, Math.min(insertPosition, entries.size()));

            // Dropping a row back where it started changes nothing, and skips the save and the
            // subscription calls.
            if (removePosition != insertPosition) {
                Debug.Log.d(TAG, "moving position " + removePosition + " to "
                    + insertPosition);
                UserLocationEntry movingLocation = entries
                    .remove(removePosition);
                entries.add(insertPosition, movingLocation);
                // Position 1 is the first location row; after the move it holds whichever location
                // now heads the list.
                UserLocationEntry homeLocation = getItem(1);
                DBLocationData homeData = (DBLocationData) mApp
                    .getFeedManager().getModelFeed(
                        homeLocation.getZipcodeRowid(), TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA);
                String zipcode = homeData
                    .getAttribute(DBLocationData.KEY_ATTR_ZIPCODE);
                String stationId = homeData
                    .getAttribute(DBLocationData.KEY_ATTR_STATION);
                final String tag = stationId + zipcode;

                final Set<String> tags = new HashSet<String>(1);
                tags.add(tag);
                // Subscribes push topics for the first location's zip code and its station
                // separately, skipping whichever is null.
                if (homeData.getZipcode() != null) {
                    AmazonClient.subscribe(zipcode, getActivity());
                }
                if (homeData.getStation() != null) {
                    AmazonClient.subscribe(homeData, getActivity());
                }
                // Redraws the rows and, through the override below, starts the location database
                // save.
                notifyDataSetChanged();
                BeloAnalytics
                    .sendEasyTrackerEvent(BeloAnalytics.ACTION_LOCATION_CHANGED_ORDER);
                // LOCATION_ROW is 1 here, which is also the adapter position of the first
                // location, so this fires when the dragged entry becomes first in the list.
                if (LOCATION_ROW == endPosition) {
                    BeloAnalytics
                        .sendEasyTrackerEvent(BeloAnalytics.ACTION_NEW_HOME_VIA_MOVE);
                    // Asks the intent service to fetch branding for the new first location,
                    // passing it as a bundle from writeBundle.
                    Intent serviceIntent = new Intent(getActivity(),
                        BeloIntentService.class);
                    serviceIntent.setAction("com.zendatro.weathercastermini.fetchBranding");
                    Bundle homeBundle = homeLocation.writeBundle();
                    serviceIntent.putExtra(
                        "BELO_EXTRA_BUNDLE_USER_LOCATION_ENTRY",
                        homeBundle);
                    getActivity().startService(serviceIntent);
                }
            }
        }

        /**
         * Every refresh also starts the location-save service action. Selection changes and
         * delete-mode toggles therefore trigger a save too, not just edits to the list.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Debug.Log.d(TAG, "notifyDataSetChanged()");
            // Without the application there is no attached activity to start the service from, so
            // the save is skipped and an error is logged.
            if (mApp != null) {
                Intent saveDb = new Intent(getActivity(),
                    BeloIntentService.class);
                saveDb.setAction("com.zendatro.weathercastermini.locationDatabaseSave");
                getActivity().startService(saveDb);
            }
            else {
                Debug.Log.e(TAG, "notifyDataSetChanged()...appNull");
            }
        }
    }

    /**
     * Builds the bottom row: temperature unit, the alerts toggle, share buttons, share settings,
     * and the static pages.
     */
    private class PreferencesRowMaker implements ListViewRowMaker {
        private final LayoutInflater mInflater;

        public PreferencesRowMaker(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public View populateView(int position, View convertView,
            ViewGroup parent, ListAdapter adapter) {
            // Inflates only when there is no view to recycle. Listeners and checked states are
            // rebound on every call, so a recycled row shows current preferences.
            if (convertView == null) {
                LayoutInflater inf = LayoutInflater
                    .from(parent.getContext());
                convertView = inf.inflate(
                    R.layout.layout_menu_preferences, parent, false);
            }
            RadioGroup temperatureButtons = (RadioGroup) convertView
                .findViewById(R.id.temp_buttons);
            // Writes the unit preference whenever the checked radio changes. That write reaches
            // onSharedPreferenceChanged, which redraws every row in the new unit.
            temperatureButtons
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                        int checkedId) {
                        BeloPreferences prefs = ((BeloApplication) getActivity()
                            .getApplication()).getPreferences();
                        prefs.putBooleanPref(
                            BeloPreferences.PREF_KEY_DISPLAY_IS_FARENHEIT,
                            R.id.fahrenheit_button == checkedId);
                    }
                });
            // These click listeners only log analytics; the preference itself is written by the
            // RadioGroup listener above.
            Button farenheitButton = (Button) convertView
                .findViewById(R.id.fahrenheit_button);
            farenheitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_FARENHEIT_TAPPED);
                }
            });
            Button celsiusButton = (Button) convertView
                .findViewById(R.id.celsius_button);
            celsiusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_CELCIUS_TAPPED);
                }
            });

            BeloPreferences prefs = ((BeloApplication) getActivity()
                .getApplication()).getPreferences();
            // An unset unit preference defaults to Fahrenheit.
            boolean dispTempInFarenheit = prefs.getBooleanPref(
                BeloPreferences.PREF_KEY_DISPLAY_IS_FARENHEIT, Boolean.TRUE);
            temperatureButtons
                .check(dispTempInFarenheit ? R.id.fahrenheit_button
                    : R.id.celsius_button);
            // Alerts default to enabled when the preference has never been stored.
            ToggleButton alertsToggle = (ToggleButton) convertView
                .findViewById(R.id.home_alerts_toggle);
            alertsToggle
                .setChecked(prefs.getBooleanPref(
                    BeloPreferences.PREF_KEY_ALERTS_ENABLED, true));

            // Stores the new alerts setting and logs an on or off event. The listener is attached
            // after setChecked, so restoring the saved state on this pass writes nothing.
            alertsToggle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                        boolean alertsEnabled) {
                        ((BeloApplication) getActivity().getApplication())
                            .getPreferences().putBooleanPref(
                            BeloPreferences.PREF_KEY_ALERTS_ENABLED,
                            alertsEnabled);
                        if (alertsEnabled) {
                            BeloAnalytics
                                .sendEasyTrackerEvent(BeloAnalytics.ACTION_PUSH_NOTIFICATIONS_ON);
                        }
                        else {
                            BeloAnalytics
                                .sendEasyTrackerEvent(BeloAnalytics.ACTION_PUSH_NOTIFICATIONS_OFF);
                        }
                    }
                });

            // One listener is shared by the three share buttons and dispatches on the clicked
            // view's id to the matching MainActivity share method.
            View.OnClickListener shareAppListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (R.id.email_button == v.getId()) {
                        mainActivity.shareAppViaEmail();
                        BeloAnalytics.sendEasyTrackerEvent("Menu Panel",
                            "Share app email");
                    }
                    if (R.id.facebook_button == v.getId()) {
                        mainActivity.shareAppViaFacebook();
                        BeloAnalytics
                            .sendEasyTrackerEvent(BeloAnalytics.ACTION_SHARE_APP_BY_FACEBOOK);
                    }
                    if (R.id.twitter_button == v.getId()) {
                        mainActivity.shareAppViaTwitter();
                        BeloAnalytics
                            .sendEasyTrackerEvent(BeloAnalytics.ACTION_SHARE_APP_BY_TWITTER);
                    }
                }
            };
            Button email = (Button) convertView.findViewById(R.id.email_button);
            Button facebook = (Button) convertView
                .findViewById(R.id.facebook_button);
            Button twitter = (Button) convertView
                .findViewById(R.id.twitter_button);

            email.setOnClickListener(shareAppListener);
            facebook.setOnClickListener(shareAppListener);
            twitter.setOnClickListener(shareAppListener);

            // Opens the share settings screen with the same slide-in transition used for the
            // static pages.
            Button shareSettings = (Button) convertView
                .findViewById(R.id.share_settings_button);
            shareSettings.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BeloAnalytics
                        .sendEasyTrackerEvent(BeloAnalytics.ACTION_SHARE_SETTINGS_OPENED);
                    MainActivity activity = (MainActivity) getActivity();
                    Intent shareSettingsIntent = new Intent(activity,
                        ShareSettingsActivity.class);
                    activity.startActivity(shareSettingsIntent);
                    overridePendingTransition();
                }
            });

            // The three static-page buttons each call the matching show method, which logs
            // analytics and opens StaticViewActivity.
            Button tosButton = (Button) convertView
                .findViewById(R.id.tos_button);
            tosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTOS();
                }
            });

            Button privacyPolicy = (Button) convertView
                .findViewById(R.id.privacy_button);
            privacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPrivacyPolicy();
                }
            });

            Button creditsButton = (Button) convertView
                .findViewById(R.id.credits_button);
            creditsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCredits();
                }
            });
            return convertView;
        }
    }

    /**
     * Builds one row per saved location: its name, the current weather icon and temperature,
     * tap-to-view, and a two-step delete.
     */
    private class LocationRowMaker implements ListViewRowMaker {
        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        private class ViewHolder extends ListViewRowMaker.RowViewHolder {
            private final View clickable;
            private final TextView name;
            private final ViewGroup weatherFrame;
            private final ImageView icon;
            private final TextView temperature;
            private final ProgressBar spinner;
            private final ImageButton cancelDeleteButton;
            private final ImageButton deleteButton;
            /**
             * Row id of the location this row was last bound to. A background load compares
             * against it to drop results that arrive after the row was recycled.
             */
            private long zipcodeRowId;

            public ViewHolder(final View row) {
                super(row);
                clickable = row.findViewById(R.id.clickable);
                name = (TextView) row.findViewById(R.id.location_name);
                weatherFrame = (ViewGroup) row
                    .findViewById(R.id.weather_info);
                icon = (ImageView) row.findViewById(R.id.weather_icon);
                temperature = (TextView) row
                    .findViewById(R.id.temperature_text);
                spinner = (ProgressBar) row
                    .findViewById(R.id.progress_spinner);
                cancelDeleteButton = (ImageButton) row
                    .findViewById(R.id.cancel_x_button);
                deleteButton = (ImageButton) row.findViewById(R.id.x_button);
            }
        }

        private final LayoutInflater mInflater;

        public LocationRowMaker(LayoutInflater inflater) {
            mInflater = inflater;
        }

        /**
         * The position is the adapter position, so the list index is position - 1, both for
         * navigation and for deletion.
         */
        @Override
        public View populateView(final int position, View convertView,
            ViewGroup parent, final ListAdapter adapter) {
            View view;
            final ViewHolder holder;
            // New rows get a holder stored in the view tag. Recycled rows reuse the tag, which
            // onItemDrag and onItemDrop also read.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.location_row, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Resets delete-button state first, since a recycled view may still show another row's
            // confirmation.
            holder.deleteButton
                .setImageResource(R.drawable.button_delete_location_row);
            holder.cancelDeleteButton.setVisibility(View.GONE);

            // Tapping a row pages the main view to that location, then closes the sliding menu.
            holder.clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BeloAnalytics
                        .sendEasyTrackerEvent(BeloAnalytics.ACTION_CLOSED_VIA_LOCATION_TAP);
                    MainActivity activity = (MainActivity) getActivity();
                    activity.tryAnimateToIndex(position - 1);
                    activity.closeSlidingView();
                }
            });

            // Casting is safe only because this maker is used solely for location-type positions.
            UserLocationEntry item = (UserLocationEntry) adapter
                .getItem(position);
            final long zipcodeRowId = item.getZipcodeRowid();
            // Maximum feed age comes from preferences, with a built-in default when unset.
            final long maxAge = mApp.getPreferences().getLongPref(
                BeloPreferences.PREF_KEY_MAX_FEED_AGE,
                BeloConstants.PREF_DEFAULT_MAX_FEED_AGE);
            final FeedManager fm = mApp.getFeedManager();
            // Recorded before any async load starts, so a later rebind to another location makes
            // the pending result stale.
            holder.zipcodeRowId = zipcodeRowId;
            // A cached feed younger than maxAge is drawn at once. Otherwise the feed is loaded off
            // the UI thread while the row shows a spinner.
            if (fm.hasFreshModelFeed(zipcodeRowId, TreeHeadDataMember.KEY_ELEM_CURRENT_DATA, maxAge)) {
                IDataMember data = fm.getModelFeed(zipcodeRowId, TreeHeadDataMember.KEY_ELEM_CURRENT_DATA);
                fillWeatherAndTemperature(zipcodeRowId, holder, data);
            }
            else {
                // Copied into a final local so the anonymous task can reach it after populateView
                // returns.
                final ViewHolder asyncHolder = holder;
                new AsyncTask<String, Void, IDataMember>() {

                    @Override
                    protected void onPreExecute() {
                        asyncHolder.weatherFrame.setVisibility(View.INVISIBLE);
                        asyncHolder.spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected IDataMember doInBackground(String... params) {
                        // Runs on a background thread; the feed key is passed as the task's single
                        // parameter.
                        return fm.getModelFeed(zipcodeRowId, params[0]);
                    }

                    @Override
                    protected void onPostExecute(IDataMember result) {
                        // The row may have been recycled for another location meanwhile
                        if (asyncHolder.zipcodeRowId == zipcodeRowId) {
                            fillWeatherAndTemperature(zipcodeRowId, asyncHolder, result);
                        }
                    }
                }.execute(TreeHeadDataMember.KEY_ELEM_CURRENT_DATA);
            }
            // The name is set right away, whichever path loads the weather, and the highlight uses
            // reference equality as in refreshView.
            holder.name.setText(item.getCityName());
            Resources r = getResources();
            if (mCurrentlyViewed != null && mCurrentlyViewed == item) {
                view.setBackgroundColor(r
                    .getColor(R.color.location_list_selected));
            }
            else {
                view.setBackgroundColor(r
                    .getColor(R.color.location_list_normal));
            }

            // Captured so the delete handler can disable this exact row.
            final View rowView = view;
            // Second-stage delete: disables the row so it cannot be tapped again, moves the main
            // view off the location if it is showing, removes the entry, clears delete mode, then
            // refreshes and saves.
            final View.OnClickListener deleteRowListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rowView.setEnabled(false);
                    rowView.setClickable(false);
                    MainActivity activity = (MainActivity) getActivity();
                    BeloApplication app = (BeloApplication) activity
                        .getApplication();
                    List<UserLocationEntry> entries = app.getFeedManager()
                        .getUserLocations();
                    // Index of the location shown in the main view, or -1 if it is not in the
                    // list.
                    int oldIndex = entries.indexOf(activity.getCurrentLocation());
                    int deletingIndex = position - 1;
                    Debug.Log.d(TAG, "Deleting position: " + deletingIndex
                        + " Selected Location: " + oldIndex);

                    // Only when the shown location is the one being deleted does the main view
                    // move before the removal.
                    if (oldIndex == deletingIndex) {
                        // Normally it moves to the previous page. Example: entries [A,B,C] showing
                        // C (index 2): deleting C animates to index 1, which is B.
                        int newIndex = oldIndex - 1;
                        // Deleting the first entry while others remain moves to index 1. That
                        // entry shifts to index 0 once the removal below runs.
                        if (oldIndex == 0 && activity.getLocationsCount() > 1) {
                            newIndex = oldIndex + 1;
                        }
                        // Deleting the only entry leaves nothing to show, so the activity is asked
                        // for its empty state instead.
                        if (oldIndex == 0 && activity.getLocationsCount() == 1) {
                            Debug.Log.d(TAG,
                                "Only 1 location in list: auto select GPS or AddLocation");
                            ((MainActivity) getActivity()).tryAnimateEmpty();
                        }
                        else {
                            Debug.Log.d(TAG, "Auto select new index: " + newIndex);
                            ((MainActivity) getActivity())
                                .tryAnimateToIndex(newIndex);
                        }
                    }

                    // Removal happens after navigation was requested, so the indexes above still
                    // refer to the list before the delete.
                    entries.remove(deletingIndex);
                    if (LOCATION_ROW == deletingIndex) {
                        BeloAnalytics
                            .sendEasyTrackerEvent(BeloAnalytics.ACTION_NEW_HOME_VIA_REMOVE);
                    }
                    // Clears confirmation mode before the refresh, so the redrawn rows show the
                    // first-stage icon.
                    mDeletingRow = -1;
                    mAdapter.notifyDataSetChanged();
                    BeloAnalytics
                        .sendEasyTrackerEvent(BeloAnalytics.ACTION_REMOVE_LOCATION);
                }
            };

            // First-stage delete: puts this row in confirmation mode. The refresh then redraws it
            // with the second icon and a cancel button.
            final View.OnClickListener xButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeletingRow = position;
                    mAdapter.notifyDataSetChanged();
                }
            };
            // Matches by adapter position, so the confirmation stays on whatever row sits at that
            // position after a refresh.
            if (position == mDeletingRow) {
                /* Mode: Delete and Cancel are both shown */
                holder.deleteButton.setOnClickListener(deleteRowListener);
                holder.deleteButton
                    .setImageResource(R.drawable.imagemenudeletesecond);
                holder.cancelDeleteButton.setVisibility(View.VISIBLE);
                holder.cancelDeleteButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDeletingRow = -1;
                            mAdapter.notifyDataSetChanged();
                        }
                    });
            }
            else {
                /* Mode: Delete shows the first delete X icon */
                holder.deleteButton
                    .setImageResource(R.drawable.button_delete_location_row);
                // Outside confirmation mode, the button only enters confirmation, and cancel stays
                // hidden.
                holder.deleteButton.setOnClickListener(xButtonClickListener);
                holder.cancelDeleteButton.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * @param zipcodeRowId
         * @param holder
         * @param data
         */
        private void fillWeatherAndTemperature(long zipcodeRowId,
            ViewHolder holder, IDataMember data) {
            // Unavailable data leaves the icon and temperature as they were, but the spinner is
            // still hidden and the frame shown below.
            if (data.isAvailable()) {
                DBLocationData modelFeed = (DBLocationData) mApp
                    .getFeedManager().getModelFeed(zipcodeRowId,
                        TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA);

                String currentTimeString = data
                    .getAttribute(CurrentWeatherData.KEY_ELEM_REQUEST_TIME);
                String sunriseTimeString = data.getElementText(CurrentWeatherData.KEY_ELEM_SUNRISE);
                String sunsetTimeString = data.getElementText(CurrentWeatherData.KEY_ELEM_SUNSET);
                // Day or night picks the icon variant. The request, sunrise and sunset times are
                // parsed as 12-hour clock times and compared by TimeUtils.
                boolean isNight = false;
                // A missing or unparsable time leaves isNight false, so the day icon is used.
                try {
                    Calendar current = TimeUtils
                        .getPresetCalendarPartialFormat(currentTimeString,
                            TimeUtils.HOUR_MIN_12H_AM_PM);
                    Calendar sunrise = TimeUtils
                        .getPresetCalendarPartialFormat(sunriseTimeString,
                            TimeUtils.HOUR_MIN_12H_AM_PM);
                    Calendar sunset = TimeUtils
                        .getPresetCalendarPartialFormat(sunsetTimeString,
                            TimeUtils.HOUR_MIN_12H_AM_PM);
                    if (TimeUtils.DayPeriod.NIGHT == TimeUtils
                        .getPeriodForTime(current, sunrise, sunset)) {
                        isNight = true;
                    }
                    else {
                        isNight = false;
                    }
                }
                catch (ParseException | NullPointerException e) {
                    // ignore - default is day conditions
                }

                String wxCode = data.getElementText(CurrentWeatherData.KEY_ELEM_WX_CODE);

                // A missing or empty weather code is replaced by a fixed fallback code before it
                // is parsed into the number used for the icon lookup.
                if (null == wxCode || "".equals(wxCode)) {
                    wxCode = "666";
                }
                int weatherCode = wxCode != null ? Integer.parseInt(wxCode)
                    : 0;
                // Maps the numeric code and the night flag to a drawable resource id.
                Drawable weatherDrawable = getActivity().getResources()
                    .getDrawable(WeatherImageConstants
                        .getResourceForWeatherCode(weatherCode, isNight));
                holder.icon.setImageDrawable(weatherDrawable);

                // The raw temperature is formatted using the unit in preferences, which is why
                // unit changes redraw the list.
                String temperature = data.getElementText(CurrentWeatherData.KEY_ELEM_TEMP);
                holder.temperature.setText(BeloUtils.getDisplayTemperature(
                    mApp.getPreferences(), temperature));
            }
            // Ends the loading state in every case, including unavailable data.
            holder.spinner.setVisibility(View.GONE);
            holder.weatherFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the top row: a search box whose suggestions come from a location autocomplete
     * adapter, and whose picked item is added or navigated to.
     */
    private class SearchRowMaker implements ListViewRowMaker {
        /**
         * Replaced on every populateView; the background add thread reads it to learn whether
         * suggestions were cities or zip codes.
         */
        private LocationAutocompleteAdapter mAutocompleteAdapter;
        private final LayoutInflater mInflater;

        public SearchRowMaker(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public View populateView(int position, View convertView,
            ViewGroup parent, ListAdapter adapter) {
            View rowView;
            if (convertView == null) {
                rowView = mInflater.inflate(R.layout.layout_menu_search,
                    parent, false);
            }
            else {
                rowView = convertView;
            }

            // A new suggestion adapter is made on every bind, even when the row view is recycled.
            mAutocompleteAdapter = new LocationAutocompleteAdapter(
                getActivity());
            final AutoCompleteTextView locationText = (AutoCompleteTextView) rowView
                .findViewById(R.id.search_box);
            locationText.setAdapter(mAutocompleteAdapter);
            // The picked suggestion is the location data from the list's own adapter.
            locationText
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                        addLocationAndCloseKeyboard(
                            locationText,
                            (DBLocationData) parent.getAdapter().getItem(
                                position));
                    }
                });
            return rowView;
        }

        /**
         * Resolves the picked suggestion to a stored location on a worker thread. If new, it
         * appends and pages to it on the UI thread; otherwise it pages to the existing copy.
         */
        private void addLocationAndCloseKeyboard(
            EditText locationText, final DBLocationData location) {
            // Uses the static application reference, since the worker thread may outlive this
            // fragment's attachment.
            final BeloApplication app = BeloApplication.applicationReference;
            final MainActivity mainActivity = (MainActivity) getActivity();

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<UserLocationEntry> entries = app
                        .getFeedManager().getUserLocations();
                    // Logs the location count before any add.
                    BeloAnalytics.addLocationEvent(entries.size());
                    String city = location
                        .getAttribute(DBLocationData.KEY_ATTR_CITY);
                    String state = location
                        .getAttribute(DBLocationData.KEY_ATTR_STATE);
                    LocationHelper locationHelper = new LocationHelper(app);
                    DBLocationData metroRow;
                    // City-mode suggestions resolve to the city's metro location; zip-code
                    // suggestions resolve by zip code.
                    LocationAutocompleteAdapter.Mode mode = mAutocompleteAdapter.getMode();
                    if (mode.equals(LocationAutocompleteAdapter.Mode.CITY)) {
                        metroRow = locationHelper.getMetroLocationByCity(city,
                            state);
                    }
                    else {
                        metroRow = locationHelper
                            .getLocationByZipcode(location
                                .getAttribute(DBLocationData.KEY_ATTR_ZIPCODE));
                    }
                    // The entry label is "city, state" and its id is the resolved row id. A metro
                    // lookup that returns null would throw here, on the worker thread.
                    final UserLocationEntry data = new UserLocationEntry(city
                        + ", " + state, Long.parseLong(metroRow
                        .getAttribute(DBLocationData.KEY_ATTR_ROWID)));

                    // Push subscriptions are requested for the picked location's station and zip
                    // code, each only when present.
                    if (location.getStation() != null) {
                        AmazonClient.subscribe(location, getActivity());
                    }
                    if (location.getZipcode() != null) {
                        AmazonClient.subscribe(location.getZipcode(),
                            getActivity());
                    }
                    // Duplicate detection uses UserLocationEntry.equals through indexOf on the
                    // current list.
                    final int destinationPage = entries.indexOf(data);
                    // The append happens on the UI thread, because the adapter reads the same list
                    // during layout.
                    if (-1 == destinationPage) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BeloApplication app = BeloApplication.applicationReference;
                                final List<UserLocationEntry> entries = app
                                    .getFeedManager().getUserLocations();
                                // Appended at the end, so the new page index is size - 1 after the
                                // add. The refresh also saves.
                                entries.add(data);
                                mAdapter.notifyDataSetChanged();
                                mainActivity.tryAnimateToIndex(entries.size() - 1);
                                mainActivity.closeSlidingView();
                            }
                        });
                    }
                    else {
                        // Already saved: page to its existing index without changing the list.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainActivity.tryAnimateToIndex(destinationPage);
                                mainActivity.closeSlidingView();
                            }
                        });
                    }
                }
            });
            t.start();

            // Runs at once on the calling thread, without waiting for the worker thread to finish.
            hideKeyboard();
        }
    }
}
