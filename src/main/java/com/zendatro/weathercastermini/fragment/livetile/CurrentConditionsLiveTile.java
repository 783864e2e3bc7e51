/*
 * Shows current weather conditions in an expandable tile fragment. refreshFeedData starts a
 * background load of the current-conditions and extended feeds. When it finishes,
 * onAsyncFeedTaskPostExecute stores both feeds, extractDataFromFeeds turns them into display
 * strings and an icon id kept in fields, and refreshCollapsedView writes those fields into the
 * inflated view. Until the current-conditions feed arrives, the content frames stay hidden behind
 * a loading spinner. Taps toggle the expanded frame only while the main menu is hidden, and a
 * pending load is cancelled on pause, on a new refresh and through cancelAsyncTasks.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.MainActivity;
import com.zendatro.weathercastermini.feeds.CurrentWeatherData;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.feeds.TreeHeadDataMember;
import com.zendatro.weathercastermini.feeds.WeatherImageConstants;
import com.zendatro.weathercastermini.saxtypes.PressureElement;
import com.zendatro.weathercastermini.saxtypes.VisibilityElement;
import com.zendatro.weathercastermini.saxtypes.WindSpeedElement;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.BeloUtils;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.StringUtils;
import com.zendatro.weathercastermini.util.TextViewUtils;
import com.zendatro.weathercastermini.util.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class CurrentConditionsLiveTile extends LiveTileFragment {

	public static final String TAG = Debug.getTag(CurrentConditionsLiveTile.class);

	/**
	 * Text from TimeUtils.getHrsMinTilSunEvent for the request time, shown in the sunset field; it
	 * keeps its previous value if extraction fails before it is set.
	 */
	private String mTimeUntil;
	private IDataMember mCurrentConditions;
	private IDataMember mMegaFeed;
	/**
	 * Pressure, humidity, visibility and wind hold finished display text, while temperature,
	 * feels-like and dew point hold raw feed text that is converted at display time, so a unit
	 * preference change needs only a redraw and not a reparse.
	 */
	private String mWeather, mTemperature, mWind, mFeelsLike, mDewPoint,
			mPressure, mHumidity, mVisibility;
	/**
	 * Drawable id chosen from the weather code and the day or night period.
	 */
	private int mWeatherResourceId;

	/**
	 * Static nested class holding the application through a WeakReference, so the listener does
	 * not keep it reachable and simply does nothing once it has been collected.
	 */
	private static class RefreshButtonListener implements View.OnClickListener {

		private final WeakReference<BeloApplication> mApp;

		public RefreshButtonListener(BeloApplication app) {
			mApp = new WeakReference<BeloApplication>(app);
		}

		@Override
		public void onClick(View v) {
			if (mApp.get() != null) {
				LocalBroadcastManager manager = LocalBroadcastManager
						.getInstance(mApp.get());
				Intent i = new Intent(mApp.get(), MainActivity.class);
				// Sent through LocalBroadcastManager, so only receivers registered in this process
				// for this action see the refresh request.
				i.setAction("com.zendatro.weathercastermini.refreshCurrentLocation");
				manager.sendBroadcast(i);

				BeloAnalytics
						.sendEasyTrackerEvent(BeloAnalytics.ACTION_REFRESH_FORECAST);
			}
		}
	}

	/**
	 * Replaces any running load with a new task that asks for the current-conditions and extended
	 * feeds by key; onAsyncFeedTaskPostExecute later receives the result.
	 */
	@Override
	@SuppressLint("NewApi")
	public void refreshFeedData() {
		super.refreshFeedData();
		// Cancelling first means that a slow earlier load cannot deliver stale results after the
		// new one.
		mFeedTask = (AsyncLoadFeedTask) cancelAsyncTaskWithInterrupt(mFeedTask, true);
		mFeedTask = new AsyncLoadFeedTask(this);
		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
		// keeps this load from queuing behind other tiles' tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mFeedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					TreeHeadDataMember.KEY_ELEM_CURRENT_DATA, TreeHeadDataMember.KEY_ELEM_MEGA_DATA);
		} else {
			mFeedTask
					.execute(TreeHeadDataMember.KEY_ELEM_CURRENT_DATA, TreeHeadDataMember.KEY_ELEM_MEGA_DATA);
		}
	}

	@Override
	public String getTileTag() {
		return "CurrentConditionsTile";
	}

	/**
	 * ONLY call from UI thread AFTER TILE has been added to the activity displaying tile
	 * @param expand - whether the tile should be expanded
	 */
	@Override
	public void setExpanded(boolean expand) {
		// Acting only on an actual change prevents duplicate analytics events and redundant
		// visibility changes.
		if (expand != this.isExpanded()) {
			super.setExpanded(expand);
			if (isExpanded()) {
				mView.findViewById(R.id.current_livetile_expanded_frame)
						.setVisibility(View.VISIBLE);
				BeloAnalytics
						.sendEasyTrackerEvent(BeloAnalytics.ACTION_CURRENT_COND_OPENED);
			} else {

				mView.findViewById(R.id.current_livetile_expanded_frame)
						.setVisibility(View.GONE);
				BeloAnalytics
						.sendEasyTrackerEvent(BeloAnalytics.ACTION_CURRENT_COND_CLOSED);
			}
		}
	}

	/**
	 * Should EXPAND/COLLAPSE panel ONLY when menu NOT open
	 * 
	 * @param v
	 *            - view that was clicked
	 */
	@Override
	public void onClick(View v) {
		// ABSOLUTELY IGNORE CLICK IF MENU SHOWING!!!
		if (!((BeloApplication) getActivity().getApplication()).m_MainActivity
				.isMenuHidden()) {
			Debug.Log.d(TAG, "Tap On CurrentConditions Ignored: Menu Open");
		} else {
			setExpanded(!this.isExpanded());// expand/collapse via click
		}
	}

	/**
	 * MUST be called only when on UI THREAD since modifies UI elements within
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		if (key.equalsIgnoreCase(BeloPreferences.PREF_KEY_DISPLAY_IS_FARENHEIT)) {
			// temperature unit changed, redraw the displayed temperatures
			refreshCollapsedView();
		}
	}

	/*
	 * Process feeds
	 */
	@Override
	protected void onAsyncFeedTaskPostExecute(IDataMember feeds) {
		Debug.Log.d(TAG, "onAsyncFeedTaskPostExecute()... Feed Loading has completed");

		// Either lookup may return null; refreshCollapsedView treats null current conditions as
		// still loading and skips gusts when the extended feed is null.
		mCurrentConditions = feeds.getElement(TreeHeadDataMember.KEY_ELEM_CURRENT_DATA);

		mMegaFeed = feeds.getElement(TreeHeadDataMember.KEY_ELEM_MEGA_DATA);

		extractDataFromFeeds();// for tile itself

		// The view or activity may already be gone when the task finishes, so the UI is touched
		// only when both still exist.
		if (mView != null && getActivity() != null) {
			// update view and hide the loading spinner
			mView.findViewById(R.id.current_livetile_content_frame).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.current_livetile_expanded_frame).setVisibility(this.isExpanded() ? View.VISIBLE : View.GONE);
			mView.findViewById(R.id.loading_spinner_frame).setVisibility(View.GONE);
			
			refreshCollapsedView();
		}
		// Cleared before finishedRefresh so that a later cancel does not act on a task that has
		// already completed.
		mFeedTask = null;
		finishedRefresh();
	}

	@Override
	public void onAnimateOut() {
		super.onAnimateOut();
		setContentVisible(false);
	}

	@Override
	public void extractDataFromFeeds() {
		try {
			mWeather = mCurrentConditions
					.getElementText(CurrentWeatherData.KEY_ELEM_WX);
			mTemperature = mCurrentConditions.getElementText(CurrentWeatherData.KEY_ELEM_TEMP);

			String windDir = mCurrentConditions
					.getElementText(CurrentWeatherData.KEY_ELEM_WIND_DIRECTION);
			String speed = mCurrentConditions
					.getElementText(CurrentWeatherData.KEY_ELEM_WIND_SPEED);
			// A missing, empty or single-space speed is shown as "0".
			if (speed == null || speed.isEmpty()
					|| speed.equalsIgnoreCase(" ")) {
				speed = "0";
			}

			// With no wind speed element the units stay empty, so a direction of "NW" and no speed
			// yields "NW 0 " with a trailing space.
			String speedUnits = "";
			IDataMember windSpeedNode = mCurrentConditions.getElement(CurrentWeatherData.KEY_ELEM_WIND_SPEED);
			if (windSpeedNode != null) {
				speedUnits = windSpeedNode.getAttribute(WindSpeedElement.KEY_ATTR_UNITS);
			}
			
			// For example, direction "NW", speed "12" and units "mph" give "NW 12 mph"; a null
			// direction drops the prefix, giving "12 mph".
			mWind = (windDir == null ? "" : windDir + " ") + speed + " " + speedUnits;

			mFeelsLike = mCurrentConditions
					.getElementText(CurrentWeatherData.KEY_ELEM_APPARENT_TEMP);
			String pressure = mCurrentConditions
					.getElementText(CurrentWeatherData.KEY_ELEM_BARO_PRESS);
			if (pressure == null || pressure.isEmpty()) {
				pressure = "0";
			}

			// The units come from the pressure element itself; if that element is absent, the call
			// throws and the catch ends extraction, so the remaining fields keep their earlier
			// values.
			mPressure = "Pressure: "
					+ pressure
					+ " "
					+ mCurrentConditions.getElement(CurrentWeatherData.KEY_ELEM_BARO_PRESS).getAttribute(
							PressureElement.KEY_UNITS);

			mDewPoint = mCurrentConditions
					.getElementText(CurrentWeatherData.KEY_ELEM_DEW_POINT);

			mHumidity = "Humidity: "
					+ mCurrentConditions
							.getElementText(CurrentWeatherData.KEY_ELEM_RELATIVE_HUMIDITY) + "%";

			mVisibility = "Visibility: "
					+ mCurrentConditions
							.getElementText(CurrentWeatherData.KEY_ELEM_VISIBILITY)
					+ " "
					+ mCurrentConditions.getElement(CurrentWeatherData.KEY_ELEM_VISIBILITY).getAttribute(
							VisibilityElement.KEY_ATTR_UNITS);

			// Gusts are written straight to the view here as well as in refreshCollapsedView,
			// using the first daily summary's mph value.
			if (mMegaFeed != null) {
				String gusts = mMegaFeed
						.getElementText("locations.location.daily_summaries.daily_summary[0].wnd_gust_mph");
				TextViewUtils.setText(mView, R.id.current_livetile_gusts, "Gusts: "
						+ gusts + " mph");
			}

			String requestTime = mCurrentConditions
					.getAttribute(CurrentWeatherData.KEY_ELEM_REQUEST_TIME);
			String sunrise = mCurrentConditions.getElementText(CurrentWeatherData.KEY_ELEM_SUNRISE);
			String sunset = mCurrentConditions.getElementText(CurrentWeatherData.KEY_ELEM_SUNSET);
			// All three times are parsed in 12-hour format and passed to getPeriodForTime, which
			// decides the night flag that selects the day or night icon.
			final Calendar time = TimeUtils.getPresetCalendarPartialFormat(requestTime, TimeUtils.HOUR_MIN_12H_AM_PM);
			final Calendar sunriseCalendar = TimeUtils.getPresetCalendarPartialFormat(sunrise, TimeUtils.HOUR_MIN_12H_AM_PM);
			final Calendar sunsetCalendar = TimeUtils.getPresetCalendarPartialFormat(sunset, TimeUtils.HOUR_MIN_12H_AM_PM);
			
			// determine if night or not for specified time and location
			final boolean night = TimeUtils.DayPeriod.NIGHT == TimeUtils.getPeriodForTime(time, sunriseCalendar, sunsetCalendar);
			
			String weatherCode = mCurrentConditions
					.getElementText(CurrentWeatherData.KEY_ELEM_WX_CODE);
			// A non-numeric code throws NumberFormatException, which the catch logs, leaving the
			// previous icon and sun-event text in place.
			final int code = Integer.parseInt(weatherCode);

			mWeatherResourceId = WeatherImageConstants.getResourceForWeatherCode(code, night);
			
			mTimeUntil = TimeUtils.getHrsMinTilSunEvent(time, sunriseCalendar, sunsetCalendar);

			// Redraws as soon as the fields are set; onAsyncFeedTaskPostExecute then calls it a
			// second time after adjusting frame visibility.
			refreshCollapsedView();
		} catch (Exception e) {
			Debug.Log.e(TAG, "Exception e:" + e.getMessage());
		}
	}

	/*
	 * ONLY call on UI thread!!!
	 */
	protected void refreshCollapsedView() {
		if (mView != null) {
			// Null current conditions mean no load has finished yet, so the content is replaced by
			// the spinner while the expanded frame keeps its state.
			if (mCurrentConditions == null) {
				// for first load, don't show tile, just spinner in place of it
				mView.findViewById(R.id.current_livetile_content_frame).setVisibility(View.GONE);
				mView.findViewById(R.id.current_livetile_location_header).setVisibility(View.GONE);
				mView.findViewById(R.id.loading_spinner_frame).setVisibility(View.VISIBLE);
				// leave expanded as it was (whatever was until feeds loaded)
			} else {
				// show tile and label and hide loading spinner
				mView.findViewById(R.id.current_livetile_content_frame).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.current_livetile_location_header).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.loading_spinner_frame).setVisibility(View.GONE);

				// A new refresh listener is attached on each redraw, replacing the previous one.
				TextViewUtils.setText(mView, R.id.current_livetile_location_label, mLocation.getCityName());
				((Button) mView.findViewById(R.id.refresh_button))
						.setOnClickListener(new RefreshButtonListener(mApp));
				((ImageView) mView.findViewById(R.id.current_livetile_weather_icon)).setImageResource(mWeatherResourceId);

				if (mMegaFeed != null) {
					String gusts = mMegaFeed
							.getElementText("locations.location.daily_summaries.daily_summary[0].wnd_gust_mph");
					TextViewUtils
							.setText(mView, R.id.current_livetile_gusts, "Gusts: " + gusts
									+ " mph");
				}

				TextViewUtils.setText(mView, R.id.current_livetile_weather_desc, mWeather);
				TextViewUtils.setText(mView, R.id.current_livetile_temperature, BeloUtils
								.getDisplayTemperature(mPrefs, mTemperature));
				TextViewUtils.setText(mView, R.id.current_livetile_wind, mWind);

				TextViewUtils.setText(mView, R.id.current_livetile_feels_like, "Feels Like: "
						+ BeloUtils.getDisplayTemperature(mPrefs,
								mFeelsLike));
				TextViewUtils.setText(mView, R.id.current_livetile_pressure, mPressure);
				TextViewUtils.setText(mView, R.id.current_livetile_dew_point,
						"Dew Point: "
							+ BeloUtils.getDisplayTemperature(mPrefs,
									mDewPoint));
				TextViewUtils.setText(mView, R.id.current_livetile_humidity, mHumidity);

				// Visibility is read from the feed again as a number, defaulting to 0 when it
				// cannot be parsed, which falls into the under-2640 branch.
				int visibility = StringUtils.parseWithDefault(
						mCurrentConditions.getElementText(CurrentWeatherData.KEY_ELEM_VISIBILITY), 0);

				// 2640 is half of 5280, the divisor used below for miles.
				if (visibility < 2640) {// less than 1/2 a mile
					// mVisibility already holds the label, value and units
					TextViewUtils.setText(mView, R.id.current_livetile_visibility,
							mVisibility);
				} else {// more than 1/2 a mile
					// For example, 7920 / 5280 gives 1.5, shown as "Visibility: 1.5 mi";
					// String.valueOf prints the full float, so 3000 shows as about 0.5681818.
					float visInMiles = visibility / 5280f;
					TextViewUtils.setText(mView, R.id.current_livetile_visibility,
							"Visibility: " + String.valueOf(visInMiles) + " mi");
				}
				TextViewUtils.setText(mView, R.id.current_livetile_until_sunset, mTimeUntil);
			}
		}
	}

	@Override
	protected View onCreateCollapsedView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstance) {
		// Both view factories inflate the same layout and differ only in whether the expanded
		// frame starts visible.
		mView = inflater.inflate(R.layout.current_livetile, container, false);
		
		// default state of loading progress to be showing, and content hidden
		setContentVisible(false);
		mView.findViewById(R.id.current_livetile_expanded_frame).setVisibility(View.GONE);

        return mView;
        
	}
	
	/**
	 * Uses INVISIBLE rather than GONE, so the hidden frames still take up layout space while the
	 * spinner shows; refreshCollapsedView uses GONE instead.
	 */
	private void setContentVisible(boolean vis){
		if (mView != null){
        	mView.findViewById(R.id.current_livetile_content_frame).setVisibility(vis ? View.VISIBLE : View.INVISIBLE);
        	mView.findViewById(R.id.current_livetile_location_header).setVisibility(vis ? View.VISIBLE : View.INVISIBLE);
        	mView.findViewById(R.id.loading_spinner_frame).setVisibility(vis ? View.INVISIBLE : View.VISIBLE);
        }
	}

	/**
	 * Starts with the spinner showing and the expanded frame open, until feed data reaches
	 * refreshCollapsedView.
	 */
	@Override
	protected View onCreateExpandedView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // create and return inflated view
        mView = inflater.inflate(R.layout.current_livetile, container, false);
        setContentVisible(false);
        mView.findViewById(R.id.current_livetile_expanded_frame).setVisibility(View.VISIBLE);

        return mView;
	}

	/*
	 * Should cancel AsyncTasks still running, NOT modify any UI elements as UI thread
	 * may not be active
	 */
	@Override
	public void cancelAsyncTasks() {
		// Only cancels and reassigns the task reference, as the comment above requires, so it is
		// safe to call when the UI thread is not active.
		mFeedTask = (AsyncLoadFeedTask) cancelAsyncTaskWithInterrupt(mFeedTask, true);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops any load in flight when the fragment pauses, so its result is not processed while
		// the tile is not in the foreground.
		mFeedTask = (AsyncLoadFeedTask) cancelAsyncTaskWithInterrupt(mFeedTask, true);
	}
}
