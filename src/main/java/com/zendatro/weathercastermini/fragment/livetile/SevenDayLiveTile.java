/*
 * Shows a seven-day forecast tile, either as a collapsed strip of day cells or as an expanded list
 * of seven detail rows, chosen by isExpanded(). The forecast does not come through the async feed
 * task. refreshFeedData asks DataLayer for the mega feed, and megaFeedAvailable receives a
 * MegaFeedEventInfo from the event bus, keeps only events for this tile's location, stores their
 * days in mDays, redraws whichever form is showing and calls finishedRefresh. In the collapsed
 * form, createCollapsedDays must run before refreshCollapsedView, because the refresh reads the
 * cells in mDayViews by the same index as mDays. The expanded form also hosts an optional ad and a
 * share dialog for email, Facebook and Twitter.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.ExpandedLivetileActivity;
import com.zendatro.weathercastermini.feeds.CMSDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.fragment.ShareDialog;
import com.zendatro.weathercastermini.shared.DataLayer;
import com.zendatro.weathercastermini.shared.DayInfo;
import com.zendatro.weathercastermini.shared.MegaFeedEventInfo;
import com.zendatro.weathercastermini.util.AdUtil;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.BeloUtils;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.StringUtils;
import com.zendatro.weathercastermini.util.TextViewUtils;
import com.zendatro.weathercastermini.util.TimeUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SevenDayLiveTile extends LiveTileFragment {

	public static final String TAG = Debug.getTag(SevenDayLiveTile.class);
	
	/**
	 * The LinearLayout that holds the collapsed day cells and the weekend dividers; it is set in
	 * onCreateCollapsedView and stays null until then.
	 */
	private ViewGroup           mDaysFrame;
	/**
	 * A single divider view each for before and after the weekend, so each marks at most one
	 * boundary; they are inflated anew by createCollapsedDays and re-placed on every refresh.
	 */
	private ImageView           mPreWeekendDivider;
	private ImageView           mPostWeekendDivider;
	/**
	 * Starts empty so that both view forms show their spinner; megaFeedAvailable replaces it with
	 * the event's list, so the capacity matters only before the first event.
	 */
	private List<DayInfo>       mDays = new ArrayList<DayInfo>(7);
	/**
	 * Parallel to mDays: the cell at index i shows mDays.get(i); createCollapsedDays rebuilds it.
	 */
	private List<ViewGroup>     mDayViews = new ArrayList<ViewGroup>(7);
    /**
     * Only the expanded view creates this.
     */
    private PublisherAdView        mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without registration megaFeedAvailable is never called; it is paired with the unregister
		// in onDestroy, not onPause, so events can still arrive while the tile is paused.
		DataLayer.getBus().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		DataLayer.getBus().unregister(this);
	}
	
	@Override
	public void cancelAsyncTasks() {
		// Cancels any running feed task with interrupt and stores back what the helper returns.
		mFeedTask = (AsyncLoadFeedTask) cancelAsyncTaskWithInterrupt(mFeedTask, true);
	}

    @Override
    public String getTileTag() { return "SevenDayTile"; }

    @SuppressLint("NewApi")
	@Override
	public void refreshFeedData() {
		super.refreshFeedData();

		// The forecast is expected back as a MegaFeedEventInfo on the bus, handled by
		// megaFeedAvailable, so nothing else is done here.
		DataLayer.askForMegaFeed(mLocation.getZipcodeRowid(), getActivity());
	}

	@Override
	protected void onAsyncFeedTaskPostExecute(IDataMember data) {
		// we get our data delivered via the bus.
	}
	
	/**
	 * The bus calls this for every mega feed event, including those for other locations, so the
	 * row-id check below filters them.
	 */
	@Subscribe
	public void megaFeedAvailable(final MegaFeedEventInfo eventInfo) {
		// only take the forecast from events for the current location.
		if(eventInfo.getZipCodeRowId() == mLocation.getZipcodeRowid()) {
			// The event's list replaces mDays outright; the expanded view later reads indices 0 to
			// 6, so that path needs at least seven days.
			mDays = eventInfo.getForecastDays();
		}
		else {
			return;
		}

		// The number of days may differ from the previous event's list, so the collapsed cells are
		// rebuilt first and then filled; filling without rebuilding could index past mDayViews.
		if(!isExpanded()) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			createCollapsedDays(inflater);
			refreshCollapsedView();
		}
		else {
			// refresh the expanded view
			mView.findViewById(R.id.sevenday_livetile_expanded_content_frame).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.sevenday_livetile_expanded_spinner_frame).setVisibility(View.GONE);
			refreshExpandedViews();
		}
		
		// Runs even when mView was null and the collapsed helpers returned early, so the refresh
		// ends for every event from this location.
		finishedRefresh();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Only the Fahrenheit display key triggers a redraw, and only of the collapsed cells; an
		// expanded view keeps its temperatures until its next refresh.
		if(key.equalsIgnoreCase(BeloPreferences.PREF_KEY_DISPLAY_IS_FARENHEIT)) {
			refreshCollapsedView();
		}
	}

	@Override
	public void extractDataFromFeeds() {
	}

	/**
	 * Rebuilds the collapsed cells: one newly inflated, still empty day layout per entry in mDays,
	 * added to mDaysFrame in order and stored in mDayViews at the same index. refreshCollapsedView
	 * writes their contents. Does nothing if mView is null.
	 */
	private void createCollapsedDays(LayoutInflater inflater) {
	    // bail if the view isn't ready yet.
	    if(mView == null) {
	        return;
	    }
	    
	    if(mDaysFrame == null) {
	        // Only logs; the method carries on and uses mDaysFrame below.
	        Log.wtf(TAG, "view is non-null but day frame is null; we'll probably crash soon.");
	    }

        // create the dividers
	    mPreWeekendDivider = (ImageView) inflater.inflate(R.layout.vertical_divider, mDaysFrame, false);
		mPostWeekendDivider = (ImageView) inflater.inflate(R.layout.vertical_divider, mDaysFrame, false);
		
        // clear existing views and dividers.
        mDayViews.clear();
        // Clearing both keeps the frame's children and mDayViews in step; without it each feed
        // event would append another full set of cells. For an empty mDays the loop below adds no
        // cells.
        mDaysFrame.removeAllViews();
        
        // create the view for each day of forecast info
        final int numDays = mDays.size();
        for(int i = 0; i != numDays; i++) {
            LinearLayout dayView = (LinearLayout)inflater.inflate(R.layout.seven_day_livetile_day, mDaysFrame, false);
            mDaysFrame.addView(dayView);
            mDayViews.add(dayView);
        }
	}

	/**
	 * Fills the existing cells from mDays without creating any, so mDayViews must hold at least
	 * mDays.size() entries, or mDayViews.get throws IndexOutOfBoundsException.
	 */
	protected void refreshCollapsedView() {
		
		// bail if the view isn't ready yet.
		if(mView == null) {
			return;
		}
		
		// With no forecast yet the spinner is left showing.
		if(mDays == null || mDays.isEmpty()) {
		    return;
		}
		
		// make sure the loading spinner is removed
        mView.findViewById(R.id.sevenday_livetile_content_frame).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.loading_spinner_frame).setVisibility(View.GONE);
		
		// remove the existing dividers.
		mDaysFrame.removeView(mPreWeekendDivider);
		mDaysFrame.removeView(mPostWeekendDivider);
		
		// refresh the view for each day of forecast info
		final int numDays = mDays.size();
		for(int i = 0; i != numDays; i++) {
		    refreshCollapsedDayView(i);
		}

	}
	
	/**
	 * Writes one day into its cell and inserts a weekend divider next to it when that day carries
	 * one.
	 */
	private void refreshCollapsedDayView(int index) {
	    
	    // load the layout and dayinfo
	    ViewGroup dayView = mDayViews.get(index);
	    DayInfo dayInfo = mDays.get(index);
        
        // insert the weekend dividers if this is a weekend day.
        if(index != 0 && dayInfo.precedingDrawable != 0) { // trying to keep from inserting a divider on the 1st
                                                           // day, just to be clear.
            mPreWeekendDivider.setImageResource(dayInfo.precedingDrawable);
            // Adding at the cell's own index puts the divider directly before it.
            mDaysFrame.addView(mPreWeekendDivider, mDaysFrame.indexOfChild(dayView));
        }
        // A non-zero succeedingDrawable asks for a divider after this day, except on the last
        // index, so no divider trails the strip.
        if(mDays.size()-1 != index &&  dayInfo.succeedingDrawable != 0) { // trying to keep from inserting a divider on the last
                                                    // day, just to be clear
            mPostWeekendDivider.setImageResource(dayInfo.succeedingDrawable);
            // Android rejects adding a view that already has a parent, so the divider is detached
            // first; the index is taken after removal, and +1 places it directly after the cell.
            mDaysFrame.removeView(mPostWeekendDivider);
            mDaysFrame.addView(mPostWeekendDivider, mDaysFrame.indexOfChild(dayView)+1);
        }
        
        // update the day name (and highlight for the weekends.
        TextView dayName = ((TextView)dayView.findViewById(R.id.day_name));
        dayName.setText(dayInfo.dayAbbreviation);
        
        // if day 0 is today, and we're displaying the first day, let's make it say Today.
        if(TimeUtils.currentDayNameMatches(mDays.get(0).day) && index == 0) {
            dayName.setText("Today");
        }
        
        // highlight weekends.
        final int nameColorResId = dayInfo.isWeekend ? R.color.weekend_name_text : R.color.default_text_color; 
        dayName.setTextColor(mActivity.getResources().getColor(nameColorResId));
        
        // update the weather icon
        ((ImageView) dayView.findViewById(R.id.weather_image)).setImageResource(dayInfo.weatherIconResId);
        
        // update the temps.
        TextViewUtils.setText(dayView, R.id.high_temp, BeloUtils.getDisplayTemperature(mPrefs, dayInfo.highTemp));
        TextViewUtils.setText(dayView, R.id.low_temp, BeloUtils.getDisplayTemperature(mPrefs, dayInfo.lowTemp));
	}

	
	/**
	 * Fills seven fixed rows, day0 to day6, from mDays indices 0 to 6, so mDays must hold at least
	 * seven entries; fewer makes mDays.get throw. The close and share listeners are set again on
	 * each call, replacing the earlier ones.
	 */
	public void refreshExpandedViews() {
		mView.findViewById(R.id.sevenday_livetile_expanded_content_frame).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.sevenday_livetile_expanded_spinner_frame).setVisibility(View.GONE);
        ((TextView)mView.findViewById(R.id.title)).setText(R.string.seven_day_forecast);
        ((ImageButton)mView.findViewById(R.id.close_button)).setOnClickListener(new CloseTileListener());
        ((ImageButton)mView.findViewById(R.id.share_button)).setOnClickListener(new ShareTileListener());

        LinearLayout day0 = (LinearLayout) mView.findViewById(R.id.sevenday_livetile_expanded_day0);
		// populateExpandedRowView may already have written "TODAY" here, for a matching day name
		// of four or more characters; the check below then rewrites row 0 as "Today".
		populateExpandedRowView(day0, mDays.get(0)); 
		
		//Normally the first day is just the day of the week but if it's today, we need to label it Today
		if(TimeUtils.currentDayNameMatches(mDays.get(0).day))
		{
			TextView tempDayName = (TextView) day0.findViewById(R.id.day_name);
			tempDayName.setText("Today");
			
		}
		
		LinearLayout day1 = (LinearLayout) mView.findViewById(R.id.sevenday_livetile_expanded_day1);
		populateExpandedRowView(day1, mDays.get(1));
		
		LinearLayout day2 = (LinearLayout) mView.findViewById(R.id.sevenday_livetile_expanded_day2);
		populateExpandedRowView(day2, mDays.get(2));
		
		LinearLayout day3 = (LinearLayout) mView.findViewById(R.id.sevenday_livetile_expanded_day3);
		populateExpandedRowView(day3, mDays.get(3));
		
		LinearLayout day4 = (LinearLayout) mView.findViewById(R.id.sevenday_livetile_expanded_day4);
		populateExpandedRowView(day4, mDays.get(4));
		
		LinearLayout day5 = (LinearLayout) mView.findViewById(R.id.sevenday_livetile_expanded_day5);
		populateExpandedRowView(day5, mDays.get(5));
		
		LinearLayout day6 = (LinearLayout) mView.findViewById(R.id.sevenday_livetile_expanded_day6);
		populateExpandedRowView(day6, mDays.get(6));
		
	}
	
	/**
	 * Fills one expanded row; a null dayInfo leaves the row as inflated. The label is the first
	 * three letters of the day, uppercased, and only for names of at least four characters, so
	 * "Monday" becomes "MON" while a shorter or null name keeps the layout's text. A name matching
	 * the current day shows "TODAY" instead.
	 */
	private void populateExpandedRowView(LinearLayout view, DayInfo dayInfo){
		if(dayInfo != null) {
			
			final String day = dayInfo.day;
			if(day != null)
			{
				if(day.length() >= 4) {
					// Locale.US keeps the uppercasing independent of the device locale, where
					// rules such as the Turkish dotted i would change the letters.
					String substring = day.substring(0, 3).toUpperCase(Locale.US);
					TextViewUtils.setText(view, R.id.day_name, substring);
					if(TimeUtils.currentDayNameMatches(day)) {
						TextViewUtils.setText(view, R.id.day_name, "TODAY");
					}
				}
			}
		    
		    // Zero means no icon, and the layout's own image is kept.
		    if(dayInfo.weatherIconResId != 0) {
		        ((ImageView)view.findViewById(R.id.weather_icon)).setImageResource(dayInfo.weatherIconResId);
		    }
		    
		    TextViewUtils.setText(view, R.id.hiTemp, BeloUtils.getDisplayTemperature(mPrefs, dayInfo.highTemp));
		    // The " / " prefix makes the row read as high / low, for example "72° / 55°" if
		    // getDisplayTemperature returns degree-marked strings.
		    TextViewUtils.setText(view, R.id.lowTemp, " / " + BeloUtils.getDisplayTemperature(mPrefs, dayInfo.lowTemp));
		    TextViewUtils.setText(view, R.id.conditions, dayInfo.conditions);
		    // The chance of rain is shown in the humidity view, with "%" passed along.
		    TextViewUtils.setText(view, R.id.humidity, dayInfo.chanceOfRain, "%");
		    TextViewUtils.setText(view, R.id.wind, dayInfo.wind);
		    
		    final ImageButton expandButton = (ImageButton)view.findViewById(R.id.expand_button);
		    final View expanded = view.findViewById(R.id.expanded_data);
		    
		    // toggles the extra details of the row
            View.OnClickListener expandListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Visibility is read at click time, so each click flips it: GONE becomes
					// VISIBLE with the imageiconless icon, and back again.
					boolean visible = expanded.getVisibility() == View.VISIBLE;
				    expanded.setVisibility(visible ? View.GONE : View.VISIBLE); 
					expandButton.setImageResource(visible ? R.drawable.imageiconmore : R.drawable.imageiconless);
				}
			};
			
			// make the view colapsed
			expandButton.setImageResource(R.drawable.imageiconmore);
			expanded.setVisibility(View.GONE);
			
		    expandButton.setOnClickListener(expandListener);
		    // The button and the whole row share one listener, so tapping either one toggles the
		    // same details.
		    view.setOnClickListener(expandListener);

			TextViewUtils.setText(view, R.id.sunrise, "Sunrise: ", dayInfo.sunrise);
			TextViewUtils.setText(view, R.id.sunset, "Sunset: ", dayInfo.sunset);
		}
	}
	
	@Override
	protected View onCreateCollapsedView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceData) {
		mView = inflater.inflate(R.layout.seven_day_livetile, parent, false);
		// The frame that holds the cells is also the view swapped with the spinner below.
		mDaysFrame = (LinearLayout)mView.findViewById(R.id.sevenday_livetile_content_frame);
		
		// if we have data, show it.
		if(mDays == null || mDays.isEmpty()) {
		    
		    // show the spinner
		    mView.findViewById(R.id.sevenday_livetile_content_frame).setVisibility(View.GONE);
	        mView.findViewById(R.id.loading_spinner_frame).setVisibility(View.VISIBLE);
		    
		}
		else {
		    mView.findViewById(R.id.sevenday_livetile_content_frame).setVisibility(View.VISIBLE);
		    mView.findViewById(R.id.loading_spinner_frame).setVisibility(View.GONE);
		    // mView was set at the top of this method, so createCollapsedDays does not bail; it
		    // inflates empty cells, and refreshCollapsedView writes their contents.
		    createCollapsedDays(inflater);
		}
		
		return mView;
	}
	
	@Override
	protected View onCreateExpandedView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceData) {
		mView = inflater.inflate(R.layout.seven_day_livetile_expanded, parent, false);
		
		// With data already present the rows are filled now; otherwise the spinner shows until
		// megaFeedAvailable fills them.
		if(mDays != null && !mDays.isEmpty()) {
		    refreshExpandedViews();
        }
        else {
            mView.findViewById(R.id.sevenday_livetile_expanded_content_frame).setVisibility(View.GONE);
            mView.findViewById(R.id.sevenday_livetile_expanded_spinner_frame).setVisibility(View.VISIBLE);
        }

        final RelativeLayout adContainer = (RelativeLayout) mView.findViewById(R.id.ad);
        // The ad view is built only when mAdId is non-empty; AdUtil.createAdView may return null,
        // and then no layout params are set.
        if (!StringUtils.isNullOrEmpty(mAdId)) {
            mAdView = AdUtil.createAdView(getActivity(), mCMSData.getAttribute(CMSDataMember.KEY_ATTR_AD_ID));
            if (mAdView != null) {
                RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mAdView.setLayoutParams(adLayoutParams);
            }
        }
        
        // Most callbacks only log; onAdLoaded is the only one that makes the ad container visible.
        if (mAdView != null) {
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Debug.Log.d(TAG, "Ad closed");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Debug.Log.d(TAG, "Failed to Load Ad");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Debug.Log.d(TAG, "Ad Left Application");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Debug.Log.d(TAG, "Ad Opened");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                }
            });

            if (mAdView != null) {
                adContainer.addView(mAdView);
            }
        }
	      
  		// A page view is recorded each time the expanded view is created.
  		BeloAnalytics.trackPageView("/androidSevenDayTile");
  		
	  	return mView;
		
	}	
	
    /* Share Tile Overflow override */
    protected final class ShareTileListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        	
        	final ShareDialog dialog = new ShareDialog(mActivity);
        	Button dialogCancelButton = (Button)dialog.findViewById(R.id.cancel_button);
        	dialogCancelButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
        		
        	});
        	
        	ImageView sevenDayEmail = (ImageView)dialog.findViewById(R.id.share_email);
        	sevenDayEmail.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
	        		
	        		final Resources resources = getResources();
	        		final String subject = resources.getString(R.string.share_seven_day_email_subject);
	        		final String body = resources.getString(R.string.share_seven_day_email_body);
	        		mApp.m_MainActivity.shareViewViaEmail(subject, body, mView, true);
					
				}
        		
        	});
        	
        	ImageView sevenDayFB = (ImageView)dialog.findViewById(R.id.share_facebook);
        	 sevenDayFB.setOnClickListener(new View.OnClickListener(){
 				@Override
 				public void onClick(View v) {
 					dialog.dismiss();
 	        		
 	        		final Resources resources = getResources();
 	        		final String message = resources.getString(R.string.share_seven_day_facebook_body);
 	        		final String url = resources.getString(R.string.share_app_url);
 	        		// The cast requires the host activity to be an ExpandedLivetileActivity; any
 	        		// other host throws ClassCastException.
 	        		final ExpandedLivetileActivity activity = (ExpandedLivetileActivity)getActivity();
 	        		activity.shareViewViaFacebook(message, mView, url, true);
 					
 				}
         		
         	});
 	        	
        	ImageView sevenDayTwitter = (ImageView)dialog.findViewById(R.id.share_twitter);
        	sevenDayTwitter.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
	        		
	        		final Resources resources = getResources();
	        		final String tweet = resources.getString(R.string.share_seven_day_twitter_body);
	        		mApp.m_MainActivity.shareViewViaTwitter(tweet, mView, true);
					
				}
        		
        	});
        	
        	dialog.show();
        	
        	TextView title = (TextView) dialog.findViewById(android.R.id.title);
        	title.setGravity(Gravity.CENTER_HORIZONTAL);
        	title.setTextSize(22);
           }

    }

    /**
     * Cancelling here stops the feed task while paused; the bus registration is kept until
     * onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        
        cancelAsyncTasks();
    }
}
