/*
 * Shows an hourly forecast tile in a collapsed form and an expanded form, filled from two bus
 * events that refreshFeedData requests: the forecast list and the next-hour summary text. Each
 * event handler stores its data only when the event's zip code row id matches this tile's
 * location. Every handler then marks loading done once both pieces are present and redraws
 * whichever form is showing. The collapsed form shows the summary as a marquee plus two upcoming
 * periods. The expanded form shows a day-grouped list with a pinned date header, an optional ad
 * and a share dialog. The list adapter reads mHourlyForecasts and mIndexer directly, so replacing
 * those fields changes what the list reports on its next call.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.ExpandedLivetileActivity;
import com.zendatro.weathercastermini.feeds.CMSDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.fragment.ShareDialog;
import com.zendatro.weathercastermini.shared.DataLayer;
import com.zendatro.weathercastermini.shared.HourlyDataContainer;
import com.zendatro.weathercastermini.shared.HourlySummaryEvent;
import com.zendatro.weathercastermini.shared.MegaFeedEventInfo;
import com.zendatro.weathercastermini.util.AdUtil;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.BeloUtils;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.StringUtils;
import com.zendatro.weathercastermini.util.TimeUtils;
import com.zendatro.weathercastermini.view.HourlySectionIndexer;
import com.zendatro.weathercastermini.view.ListViewRowMaker;
import com.zendatro.weathercastermini.view.PinnedHeaderListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Loads its data through the event bus rather than through the inherited feed task, so the feed
 * hooks below do nothing and only cancellation of that task remains.
 */
public class HourlyLiveTile extends LiveTileFragment {
    @SuppressWarnings("UnusedDeclaration")
    public final static String TAG = Debug.getTag(HourlyLiveTile.class);

    /**
     * Sentinel stored in mNextHourSummary until a matching summary event arrives. isDataAvailable
     * treats a summary equal to this text as missing, so a real summary with exactly this text
     * would also keep the tile hidden.
     */
    public static final String HOULRY_SUMMARY_UNAVAILABLE = "Unavailable";

    /**
     * Replaced as a whole by each matching forecast event. Index 0 is taken as the current period,
     * and the remaining entries are scanned for later periods.
     */
    private List<HourlyDataContainer> mHourlyForecasts = new ArrayList<HourlyDataContainer>();
    /**
     * Rebuilt together with mHourlyForecasts so that section positions always refer to the list
     * currently held.
     */
    private HourlySectionIndexer mIndexer = new HourlySectionIndexer();
    private String mNextHourSummary = HOULRY_SUMMARY_UNAVAILABLE;

    // ------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here and unregistering in onDestroy keeps the @Subscribe handlers below
        // receiving events for the whole life of the fragment, including while it is paused.
        DataLayer.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DataLayer.getBus().unregister(this);
    }

    @Override
    public void cancelAsyncTasks() {
        // Stores the value returned by the cancel helper so that mFeedTask does not keep pointing
        // at a cancelled task.
        mFeedTask = (LiveTileFragment.AsyncLoadFeedTask) cancelAsyncTaskWithInterrupt(mFeedTask, true);
    }

    @Override
    public String getTileTag() {
        return "HourlyConditionsTile";
    }

    @Override
    @SuppressLint("NewApi")
    public void refreshFeedData() {
        super.refreshFeedData();

        // Both requests are answered asynchronously through megaFeedAvailable and
        // hourlySummaryAvailable. They may arrive in either order, and the tile stays hidden until
        // both have produced data.
        DataLayer.askForMegaFeed(mLocation.getZipcodeRowid(), getActivity());
        DataLayer.askForHourlySummary(mLocation.getZipcodeRowid(), getActivity());
    }

    @Subscribe
    public void hourlySummaryAvailable(HourlySummaryEvent event) {
        // Events for other locations are ignored for storage, but the status update and redraw
        // below still run, which leaves the current view as it was.
        if (event.getZipCodeRowId() == mLocation.getZipcodeRowid()) {
            mNextHourSummary = event.getHourlySummary();
        }

        updateLoadStatus();
        updateUI();
    }

    @Subscribe
    public void megaFeedAvailable(MegaFeedEventInfo event) {
        // The indexer is rebuilt from the new list before the redraw, so section lookups in the
        // adapter match the new rows.
        if (event.getZipCodeRowId() == mLocation.getZipcodeRowid()) {
            mHourlyForecasts = event.getHourlyDataContainers();
            mIndexer = new HourlySectionIndexer();
            mIndexer.indexAll(mHourlyForecasts);
        }

        updateLoadStatus();
        updateUI();
    }

    /**
     * Only ever moves the status to Completed. A later loss of data does not reset it.
     */
    private void updateLoadStatus() {
        if (isDataAvailable()) {
            mLoadStatus = LoadStatus.Completed;
        }
    }

    /**
     * Redraws only the form that is currently inflated, because each form looks up its own view
     * ids in mView.
     */
    private void updateUI() {
        if (isExpanded()) {
            refreshExpandedView(); 
        }
        else {
            refreshCollapsedView();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the unit preference triggers a redraw, and only of the collapsed form. Expanded
        // rows pick up the unit the next time they are bound.
        if (BeloPreferences.PREF_KEY_DISPLAY_IS_FARENHEIT.equals(key)) {
            refreshCollapsedView();
        }
    }

    /**
     * Intentionally empty, because the forecast list arrives through megaFeedAvailable and not
     * through the inherited feed extraction.
     */
    @Override
    public void extractDataFromFeeds() {
        // Don't do anything here
    }

    @Override
    protected void onAsyncFeedTaskPostExecute(IDataMember result) {
        // No-op
    }

    /**
     * Fills the expanded layout. Until both the forecast list and the summary are present, it
     * shows the spinner instead. With data, it sets the title, optionally requests an ad and
     * rebuilds the list adapter.
     */
    @SuppressWarnings({"deprecation" })
    protected void refreshExpandedView() {
        if (!isDataAvailable()) {
            setContentVisible(false);
        }
        else {
            setContentVisible(true);

            TextView title = (TextView) mView.findViewById(R.id.title);
            title.setText(R.string.hourly);

            PinnedHeaderListView rowList =
                    (PinnedHeaderListView) mView.findViewById(R.id.hourly_livetile_expanded_content_frame);

            // setup the ad view
            if (!StringUtils.isNullOrEmpty(mAdId) && !mAdId.equals("null")) {
                // An ad is requested only when mAdId is non-empty and is not the literal text
                // "null". The ad unit id itself is read from the CMS attribute.
                RelativeLayout.LayoutParams adLayoutParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                final PublisherAdView adView = AdUtil.createAdView(getActivity(), mCMSData.getAttribute(CMSDataMember.KEY_ATTR_AD_ID));
                adView.setLayoutParams(adLayoutParams);
                if (adView != null) {
                    adView.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Code to be executed when the user has
                            // dismissed the ad.
                            Debug.Log.d(TAG, "Ad closed");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // Code to be executed when an ad request fails.
                            Debug.Log.d(TAG, "Failed to Load Ad");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            // Code to be executed when the user has left the app.
                            Debug.Log.d(TAG, "Ad Left Application");
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            // Code to be executed when an ad opens an overlay that
                            // covers the screen.
                            Debug.Log.d(TAG, "Ad Opened");
                        }

                        // The ad view is added to the ad container and revealed only after an ad
                        // has loaded, so a failed request leaves the container unchanged.
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            RelativeLayout adContainer = (RelativeLayout) mView.findViewById(R.id.ad);
                            adContainer.addView(adView);
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            // A new adapter is set on every refresh, so the list reflects whatever
            // mHourlyForecasts and mIndexer hold at this moment.
            setupListView(mActivity.getLayoutInflater(), rowList);
        }
    }

    /**
     * Both sources must be present before either form is shown. A non-empty forecast list with the
     * sentinel summary still counts as not available.
     */
    private boolean isDataAvailable() {
        return (mHourlyForecasts != null) && !mHourlyForecasts.isEmpty() 
        		&& (mNextHourSummary != null) && !HOULRY_SUMMARY_UNAVAILABLE.equals(mNextHourSummary);
    }

    private void setupListView(LayoutInflater inflater, PinnedHeaderListView listView) {
        // The header is inflated with the list as parent but not attached, because
        // PinnedHeaderListView draws it itself above the rows.
        listView.setPinnedHeaderView(inflater.inflate(R.layout.hourly_date_row, listView, false));
        HourlyForecastAdapter adapter = new HourlyForecastAdapter();
        listView.setAdapter(adapter);
        // The same adapter acts as scroll listener so that each scroll moves the pinned header to
        // the top visible position.
        listView.setOnScrollListener(adapter);
        listView.setDividerHeight(0);
    }
    
    /**
     * Sets the "subContent" portion of the collapsed tile
     */
    protected void refreshCollapsedView() {
        // Any exception thrown while filling the collapsed form is caught and only logged. In that
        // case the views keep whatever text they already had.
        try {
            if (!isDataAvailable()) {
                setContentVisible(false);
            }
            else {
                setContentVisible(true);

                // Call this here (vs onCreateCollapsedView) because we need to wait until we have data to set it
                TextView nextHour = (TextView)mView.findViewById(R.id.hourly_livetile_next_hour);
                setupMarquee(nextHour);

                // NOTE: The first object in this list
                // is representative of the "current" period of time
                HourlyDataContainer currentInfo = mHourlyForecasts.get(0);

                // Without a period on the current entry, the marquee is set but the two period
                // lines are left untouched.
                if (currentInfo.period != null) {
                    // The two periods searched for are derived from the current entry's period.
                    // The labels chosen by the switch below depend only on that current period.
                    TimeUtils.DayPeriod nextPeriod = currentInfo.period.nextPeriod();
                    TimeUtils.DayPeriod nextNextPeriod = nextPeriod.nextPeriod();

                    // Each of these entries stays null when no later entry has the wanted period.
                    HourlyDataContainer nextHourly = null;
                    boolean foundNext = false;

                    HourlyDataContainer nextNextHourly = null;

                    boolean foundNextNext = false;

                    // Note: Start at 1 instead of 0 because the first entry is the current hour
                    int index = 1;
                    // The two loops share index. The break leaves index on the match, so the
                    // second search resumes there. For example, with size 10 and the next period
                    // first found at index 3, the next-next search scans indices 3 to 9. If the
                    // first search finds nothing, index equals size and the second loop does not
                    // run.
                    int size = mHourlyForecasts.size();
                    for (; index != size; index++) {
                        final HourlyDataContainer info = mHourlyForecasts.get(index);
                        
                        if (!foundNext) {
                            if (nextPeriod.equals(info.period)) {
                                foundNext = true;
                                nextHourly = info;
                                break;
                            }
                        }
                    }
                    for (; index != size; index++) {
                        final HourlyDataContainer info = mHourlyForecasts.get(index);

                        if (!foundNextNext) {
                            if (nextNextPeriod.equals(info.period)) {
                                foundNextNext = true;
                                nextNextHourly = info;
                                break;
                            }
                        }
                    }

                    // This condition holds only when the second search broke on a match.
                    assert (index != size);  // Make sure we actually found something
                    
                    // TODO: This code only works due to locale constraints (ie in US all we need are morning,
                    // afternoon, and night, and we don't have constraints on word count).

                    // Update UI
                    TextView nowText = (TextView) mView.findViewById(R.id.hourly_livetile_now_time);
                    TextView nowTempText = (TextView) mView.findViewById(R.id.hourly_livetile_now_description);
                    TextView nextText = (TextView) mView.findViewById(R.id.hourly_livetile_next_time);
                    TextView nextTempText = (TextView) mView.findViewById(R.id.hourly_livetile_next_description);

                    // Note: hardcoded to work for en-us assumes when morning the next period will be
                    // afternoon, and when afternoon it will be night, etc (hence only 2 periods).
                    int now = 0;
                    // The labels come from the current period alone. Any period outside these
                    // three cases leaves both labels at 0.
                    int next = 0;
                    switch (currentInfo.period){
                        case MORNING:
                            now = R.string.this_afternoon;
                            next = R.string.tonight;
                            break;
                        case AFTERNOON:
                            now = R.string.tonight;
                            next = R.string.tomorrow_morning;
                            break;
                        case NIGHT:
                            now = R.string.tomorrow_morning;
                            next = R.string.tomorrow_afternoon;
                            break;
                        default:
                            break;
                    }
                    // The first line pairs the label with the next-period entry, and the second
                    // pairs its label with the next-next-period entry.
                    nowText.setText(now);
                    setWeatherDescription(nowTempText, nextHourly);

                    nextText.setText(next);
                    setWeatherDescription(nextTempText, nextNextHourly);
                }
            }
        }
        catch (Exception e) {
            Debug.Log.d("HourlyLiveTile", e.getMessage() != null ? e.getMessage() : "Unknown error");
        }
    }

    /**
     * The text view must be selected for a marquee to scroll, so the selection is set together
     * with the text.
     */
    private void setupMarquee(TextView marquee) {
        marquee.setText(mNextHourSummary);
        marquee.setSelected(true);
    }

    /**
     * Builds text such as a display temperature followed by a space and the weather word, for
     * example "72° Sunny", with the unit taken from mPrefs.
     */
    private void setWeatherDescription(TextView textView, HourlyDataContainer info) {
        String weatherInfo = getActivity().getString(info.wxStringResId);
        String description = BeloUtils.getDisplayTemperature(mPrefs, info.temperature) + " " + weatherInfo;
        textView.setText(description);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected View onCreateCollapsedView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView is shared by both forms. Whichever create method ran last decides which ids the
        // refresh methods can find.
        mView = inflater.inflate(R.layout.hourly_livetile, container, false);
        
        // Start out with subTile invisible, to avoid weirdness
        setContentVisible(false);   

        return mView;
    }

    /**
     * Shows the content and the spinner as opposites. Both are looked up with a null check because
     * either layout may lack one of them. INVISIBLE keeps the content's space reserved so the tile
     * does not change size when data arrives.
     */
    private void setContentVisible(boolean vis) {
        final View contentFrame = mView.findViewById(R.id.hourly_livetile_content_frame);
        if (contentFrame != null) {
            contentFrame.setVisibility(vis ? View.VISIBLE : View.INVISIBLE);
        }

        final View spinner = mView.findViewById(R.id.loading_spinner_frame);
        if (spinner != null) {
            spinner.setVisibility(vis ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected View onCreateExpandedView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.hourly_livetile_expanded, container, false);

        // Start out with subTile invisible, to avoid weirdness
        setContentVisible(false);

        // The close and share buttons exist only in the expanded layout, so they are wired here
        // and not in the collapsed form.
        final ImageButton closeButton = (ImageButton) mView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new CloseTileListener());

        final ImageButton shareButton = (ImageButton) mView.findViewById(R.id.share_button);
        shareButton.setOnClickListener(new ShareTileListener());

        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Repeats cancelAsyncTasks, so a paused tile leaves no inherited feed task running. Bus
        // handlers stay registered until onDestroy.
        mFeedTask = (LiveTileFragment.AsyncLoadFeedTask) cancelAsyncTaskWithInterrupt(mFeedTask, true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the share dialog. Each option dismisses the dialog first, then records an analytics
     * event, then shares mView, which is the rendered tile, together with text from string
     * resources.
     */
    protected final class ShareTileListener implements View.OnClickListener {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View view) {
            final ShareDialog dialog = new ShareDialog(mActivity);
            final Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            final ImageView shareViaEmail = (ImageView) dialog.findViewById(R.id.share_email);
            shareViaEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    BeloAnalytics.sendEasyTrackerEvent("(HourlyTile) Share via Email");

                    final Resources res = getResources();
                    final String subject = res.getString(R.string.share_hourly_email_subject);
                    final String body = res.getString(R.string.share_hourly_email_body);

                    // Email and Twitter sharing go through the application's main activity.
                    mApp.m_MainActivity.shareViewViaEmail(subject, body, mView, true);
                }
            });

            final ImageView shareViaFacebook = (ImageView) dialog.findViewById(R.id.share_facebook);
            shareViaFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    BeloAnalytics.sendEasyTrackerEvent("(HourlyTile) Share via Facebook");

                    final Resources res = getResources();
                    final String body = res.getString(R.string.share_hourly_facebook_body);
                    final String url = res.getString(R.string.share_app_url);

                    // Facebook sharing casts the hosting activity, so this option requires the
                    // tile to be hosted by an ExpandedLivetileActivity.
                    final ExpandedLivetileActivity expandedActivity = (ExpandedLivetileActivity) getActivity();
                    expandedActivity.shareViewViaFacebook(body, mView, url, true);
                }
            });

            final ImageView shareViaTwitter = (ImageView) dialog.findViewById(R.id.share_twitter);
            shareViaTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    BeloAnalytics.sendEasyTrackerEvent("(HourlyTile) Share via Twitter");

                    final String body = getResources().getString(R.string.share_hourly_twitter_body);
                    mApp.m_MainActivity.shareViewViaTwitter(body, mView, true);
                }
            });

            dialog.show();

            // Center the dialog title
            final TextView alertTitle = (TextView) dialog.findViewById(android.R.id.title);
            // The title is adjusted after show(), so the styling is applied to the title view the
            // dialog displays.
            alertTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            alertTitle.setTextSize(22);
        }
    }

    /**
     * Serves mHourlyForecasts to the pinned-header list. Sections are days, looked up through
     * mIndexer, and the same object reports scrolling to keep the pinned header in step with the
     * rows.
     */
    private final class HourlyForecastAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
            AbsListView.OnScrollListener, SectionIndexer {
        /**
         * Created together with the adapter, so the row expansion states in mRowMaker reset
         * whenever refreshExpandedView builds a new adapter.
         */
        private HourlyForecastRowMaker mRowMaker = new HourlyForecastRowMaker();

        /**
         * Every row uses one layout, so any recycled view can be reused for any position.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return mHourlyForecasts.size();
        }

        @Override
        public HourlyDataContainer getItem(int position) {
            return mHourlyForecasts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The row is filled first, then its inline date header is shown or hidden, because
         * recycled rows may carry a header from a previous position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = mRowMaker.populateView(position, convertView, parent, this);

            // Pinned header stuff...see also configurePinnedHeader method
            bindSectionHeader(rowView, position);

            return rowView;
        }

        /**
         * Shows the inline date header only on the first row of a day. For example, if the second
         * day starts at position 6, row 6 shows that day's date and rows 7 and onward hide the
         * header. GONE removes its space.
         */
        private void bindSectionHeader(View rowView, int position) {
            View sectionHeader = rowView.findViewById(R.id.hourly_date_header);
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                Calendar date = (Calendar) getSections()[section];
                TextView textView = (TextView) sectionHeader.findViewById(R.id.date);
                textView.setText(TimeUtils.DAY_MONTH_DATE_YEAR.format(date.getTime()));
                sectionHeader.setVisibility(View.VISIBLE);
            }
            else {
                sectionHeader.setVisibility(View.GONE);
            }
        }

        // Pinned Header stuff below

        @Override
        public int getPinnedHeaderState(int position) {
            // 0: header gone, 1: header visible, 2: header pushed up
            if (mIndexer == null || getCount() == 0 || position < 0) {
                // There is no header when there is no indexer, no rows, or no valid top position.
                return PINNED_HEADER_GONE;
            }

            // The header should get pushed up if the top item shown is the last item in a section for a particular
            // day.
            int section = getSectionForPosition(position);
            // A result of -1 means there is no following section, so the last day never pushes its
            // header up.
            int nextSectionPosition = getPositionForSection(section + 1);
            // Worked example: if section 0 covers positions 0 to 5 and section 1 starts at 6, then
            // at top position 5 the next section position is 6, and 5 == 6 - 1, so the header is
            // pushed up.
            if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
                return PINNED_HEADER_PUSHED_UP;
            }

            return 1;
        }

        /**
         * Sets the pinned header to the date of the section holding the top position. The alpha
         * value is not used.
         */
        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            int section = getSectionForPosition(position);
            Calendar date = (Calendar) getSections()[section];
            ((TextView) header.findViewById(R.id.date)).setText(TimeUtils.DAY_MONTH_DATE_YEAR.format(date.getTime()));

        }

        /**
         * This lookup and the two below delegate to the field mIndexer, so they always use the
         * indexer built for the current list.
         */
        @Override
        public int getPositionForSection(int section) {
            int position = mIndexer.getPositionForSection(section);
            return position;
        }

        @Override
        public int getSectionForPosition(int position) {
            int section = mIndexer.getSectionForPosition(position);
            return section;
        }

        @Override
        public Object[] getSections() {
            return mIndexer.getSections();
        }

        /**
         * Only PinnedHeaderListView supports header repositioning, so other list types are left
         * alone.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Inflates and binds one expanded-list row. It also remembers, per list position, whether the
     * row's extra details are open, so the state survives view recycling.
     */
    private final class HourlyForecastRowMaker implements ListViewRowMaker {
        private final LayoutInflater mInflater;
        /**
         * Maps a list position to its open state. A position never toggled reads as closed.
         */
        private final SparseBooleanArray mExpanded;

        /**
         * Takes the inflater from the activity, so the row maker must be created while the
         * fragment is attached.
         */
        private HourlyForecastRowMaker() {
            mInflater = getActivity().getLayoutInflater();
            mExpanded = new SparseBooleanArray();
        }

        /**
         * Holds a row's child views so that a recycled row is rebound without repeating
         * findViewById.
         */
        private class ViewHolder {
            public TextView ampm;
            public TextView hour;
            public TextView temperature;
            public ImageView weatherIcon;
            public TextView description;
            public TextView precipitation;
            public TextView wind;
            public TextView dewpoint;
            public TextView feelsLike;
            public TextView humidity;
            public ImageButton expandButton;

            public ViewHolder(View view) {
                ampm = (TextView) view.findViewById(R.id.ampm);
                hour = (TextView) view.findViewById(R.id.hour);
                temperature = (TextView) view.findViewById(R.id.temperature);
                weatherIcon = (ImageView) view.findViewById(R.id.weather_icon);
                description = (TextView) view.findViewById(R.id.description);
                precipitation = (TextView) view.findViewById(R.id.precipitation);
                wind = (TextView) view.findViewById(R.id.wind);
                dewpoint = (TextView) view.findViewById(R.id.dewpoint);
                feelsLike = (TextView) view.findViewById(R.id.feels_like);
                humidity = (TextView) view.findViewById(R.id.humidity);
                expandButton = (ImageButton) view.findViewById(R.id.expand_button);
            }
        }

        public View populateView(final int position, View convertView, ViewGroup parent, ListAdapter adapter) {
            final View view;
            ViewHolder holder;

            // A new row is inflated only when there is no recycled view. A recycled row brings its
            // holder through the view tag set here.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.hourly_expanded_row, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Reads through the adapter, which resolves the position against the current
            // mHourlyForecasts.
            final HourlyDataContainer info = (HourlyDataContainer) adapter.getItem(position);

            // The background is chosen per row from the entry's night flag.
            view.setBackgroundResource(info.isNight ? R.color.hour_row_night : R.color.hour_row_day);

            // Hour and AM/PM are formatted in the entry's own time zone. Without a time, both
            // fields keep whatever text the row already had.
            if (info.current != null) {
                final DateFormat hr12Format = TimeUtils.getHour12OnlyFormat(info.timeZone.getID());
                final DateFormat amPmFormat = TimeUtils.getAMPMOnlyFormat(info.timeZone.getID());
                holder.hour.setText(hr12Format.format(info.current.getTime()));
                holder.ampm.setText(amPmFormat.format(info.current.getTime()));
            }

            holder.temperature.setText(BeloUtils.getDisplayTemperature(mPrefs, info.temperature));
            holder.weatherIcon.setImageResource(info.weatherResId);

            final String weather = getActivity().getString(info.wxStringResId);
            holder.description.setText(weather);

            holder.precipitation.setText(info.chanceOfRain);
            holder.wind.setText(info.wind);

            //
            // Expanded View Information
            //

            final View expanded = view.findViewById(R.id.expanded_data);
            // The open state is restored from mExpanded and not from the recycled view, so a
            // reused row shows its own position's state.
            final boolean show = mExpanded.get(position, false);
            expandRow(show, expanded, holder.expandButton);

            final ViewHolder finalHolder = holder;

            final View.OnClickListener expandListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the opposite of what is currently visible, and it is stored
                    // under the position captured when the row was bound.
                    final boolean show = (expanded.getVisibility() != View.VISIBLE);
                    expandRow(show, expanded, finalHolder.expandButton);
                    mExpanded.put(position, show);
                }
            };

            // Click events for the row
            holder.expandButton.setOnClickListener(expandListener);
            // The row and its button share one listener, so tapping either toggles the same
            // details.
            view.setOnClickListener(expandListener);

            // These labels are fixed English text, while the temperatures follow the unit
            // preference in mPrefs.
            holder.dewpoint.setText("Dew Point: " + BeloUtils.getDisplayTemperature(mPrefs, info.dewpoint));
            holder.humidity.setText("Humidity: " + info.humidity);
            holder.feelsLike.setText("Feels Like: " + BeloUtils.getDisplayTemperature(mPrefs, info.feelsLike));

            return view;
        }

        /**
         * Hides the details with GONE so the row shrinks when closed, and swaps the button icon to
         * match.
         */
        private void expandRow(boolean show, View expanded, ImageButton expandButton) {
            expanded.setVisibility(show ? View.VISIBLE : View.GONE);
            expandButton.setImageResource(show ? R.drawable.imageiconless : R.drawable.imageiconmore);
        }
    }
}
