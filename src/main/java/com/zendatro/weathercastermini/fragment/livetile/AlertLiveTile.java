/*
 * Shows the current weather alert for the tile's location, in either a one-line collapsed form or
 * an expanded form with city, alert type, expiry time and full text. A refresh cancels any running
 * AsyncLoadFeedTask and starts a new one for the alert feed. When it finishes, the tile reads the
 * alert feed from the feed manager, extracts its fields and pushes them into whichever view is
 * current. The collapsed view starts hidden and appears only once alert text exists. Both view
 * builders assign the shared mView and mAlertTextView, and every UI write goes through
 * runOnUiThread. The expanded view can share the alert by email, Facebook or Twitter.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.ExpandedLivetileActivity;
import com.zendatro.weathercastermini.feeds.AlertData;
import com.zendatro.weathercastermini.feeds.DBLocationData;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.feeds.TreeHeadDataMember;
import com.zendatro.weathercastermini.fragment.ShareDialog;
import com.zendatro.weathercastermini.util.AlertUtils;
import com.zendatro.weathercastermini.util.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Live tile for weather alerts.
 */

public class AlertLiveTile extends LiveTileFragment {

	/**
	 * Holds the expiry formatted in local time, or "N/A" if it could not be parsed. It stays null
	 * until the first extraction.
	 */
	private String mExpirationDate;

	/**
	 * A null value means there is no alert, and both update methods refuse to draw in that case.
	 */
	private String mAlertText;
	private IDataMember mAlertFeed;
	private String mAlertType;

	private TextView mCityTextView;
	private TextView mExpirationTextView;
	private TextView mTypeTextView;
	private TextView mAlertTextView;
	
	@Override
	public void cancelAsyncTasks() {
		mFeedTask = (AsyncLoadFeedTask) cancelAsyncTaskWithInterrupt(mFeedTask, true);
	}
	
	@Override
	public String getTileTag() {
		return "AlertTile";
	}
	
	@Override
	public void refreshFeedData() {
		super.refreshFeedData();
		// The earlier task is cancelled before a new one takes its place in mFeedTask.
		mFeedTask = (AsyncLoadFeedTask) cancelAsyncTaskWithInterrupt(mFeedTask, true);
		mFeedTask = new AsyncLoadFeedTask(this);
		mFeedTask.execute(TreeHeadDataMember.KEY_ELEM_ALERT_DATA);
	}
	
	@Override
	protected void onAsyncFeedTaskPostExecute(IDataMember result) {
		// The task's result is not used; the feed is read again from the feed manager using the
		// location's zipcode rowid.
		mAlertFeed = mFeedManager.getModelFeed(mLocation.getZipcodeRowid(), TreeHeadDataMember.KEY_ELEM_ALERT_DATA);
		extractDataFromFeeds();
		// The field is cleared once the task is done, before completion is reported.
		mFeedTask = null;
		finishedRefresh();
	}
	
	@Override
	public void extractDataFromFeeds() {
		mAlertText = mAlertFeed.getElementText(AlertData.KEY_ELEM_TEXT);
		if (mAlertText == null) {
			// Because this returns before updateUI, type, expiry and the views keep whatever they
			// held before.
			return; // no active alert: the tile stays hidden
		}

		String wwa = mAlertFeed.getElementText(AlertData.KEY_ELEM_WWA);
		mAlertType = AlertUtils.getAlertDescriptionForCode(wwa);

		// We want to display the expiration in locale time
		try {
			// If the expire time cannot be parsed, a ParseException sends control to the catch,
			// which stores "N/A". The pattern gives an abbreviated month, the day, a 12-hour time
			// and an AM/PM marker.
			Calendar expiresCalendar = TimeUtils.getPresetGmtCalendar(mAlertFeed.getElementText(AlertData.KEY_ELEM_EXPIRE_TIME));
			SimpleDateFormat localTimeFormat = new SimpleDateFormat("MMM d, hh:mm aaa");
			// UTC to local time
			localTimeFormat.setTimeZone(TimeZone.getDefault());
			// The formatter's time zone is the device default, so the GMT instant is printed as
			// local wall-clock time.
			mExpirationDate = localTimeFormat.format(expiresCalendar.getTime());
		} catch (ParseException e) {
			mExpirationDate = "N/A";
		}
		
		updateUI();
	}

	@Override
	protected View onCreateCollapsedView (LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		// Create the view
		mView = inflater.inflate(R.layout.alert_livetile, parent, false);

		// Get TextViews
		mAlertTextView = (TextView) mView.findViewById(R.id.alert_text);

		// The view is created hidden; updateCollapsedUI makes it visible only when alert text is
		// present.
		mView.setVisibility(View.GONE);
		
		// If data was extracted before this view existed, it is shown right away.
		updateCollapsedUI();
		
		return mView;
	}

	@Override
	protected View onCreateExpandedView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		// Building the expanded view replaces mView and mAlertTextView, so later updates go to the
		// expanded layout.
		mView = inflater.inflate(R.layout.alert_livetile_expanded, parent, false);

		// Get TextViews
		mAlertTextView = (TextView) mView.findViewById(R.id.alert_text);

		((TextView)mView.findViewById(R.id.title)).setText(R.string.alert);

		((ImageButton) mView.findViewById(R.id.close_button)).setOnClickListener(new CloseTileListener());

		((ImageButton) mView.findViewById(R.id.share_button)).setOnClickListener(new ShareTileListener());

		mCityTextView = (TextView) mView.findViewById(R.id.alert_city);
		mTypeTextView = (TextView) mView.findViewById(R.id.alert_type);
		mExpirationTextView = (TextView) mView.findViewById(R.id.alert_expiration);

		// One analytics event is sent each time an expanded view is built.
		BeloAnalytics.sendEasyTrackerEvent("(AlertTile) Expanded");
		
		updateExpandedUI();
		
		return mView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mFeedTask = (AsyncLoadFeedTask) cancelAsyncTaskWithInterrupt(mFeedTask, true);
	}

	protected void updateUI() {
		// mExpanded decides which view gets the data.
		if (mExpanded)
			updateExpandedUI();
		else
			updateCollapsedUI();
	}
	
	private void updateExpandedUI() {
		// Only mAlertTextView is checked, but the city, type and expiry views are assigned
		// together with it in onCreateExpandedView.
		if (mAlertTextView != null && mAlertText != null) {
			// runOnUiThread runs the block at once when already on the UI thread, and otherwise
			// posts it there.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mCityTextView.setText(getCity());
					mTypeTextView.setText(mAlertType);
					mExpirationTextView.setText("Expires " +  mExpirationDate);
					mAlertTextView.setText(mAlertText);
				}});
		}		
	}

	private void updateCollapsedUI() {
		if (mAlertTextView != null && mAlertText != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mView.setVisibility(View.VISIBLE);
					// For example, a type of "X" and a city of "Y" give the text "There is a X for
					// Y.". Setting the view as selected lets a marquee-ellipsized TextView scroll.
					mAlertTextView.setText("There is a " + mAlertType + " for " + getCity() + ".");
					mAlertTextView.setSelected(true);
				}});
		}
	}

	private String getCity() {
		// This looks up the location feed again on every call and reads its city attribute, using
		// the same rowid as the alert feed.
		return mApp.getFeedManager().getModelFeed(mLocation.getZipcodeRowid(), TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA).getAttribute(DBLocationData.KEY_ATTR_CITY);
	}
	
	protected final class ShareTileListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// A new dialog is built on each tap, and each option dismisses it before sharing.
			final ShareDialog dialog = new ShareDialog(mActivity);

			Button b = (Button) dialog.findViewById(R.id.cancel_button);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}});

			ImageView share = (ImageView) dialog.findViewById(R.id.share_email);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					BeloAnalytics.sendEasyTrackerEvent("(AlertTile) Share via Email");
					
					Resources r = getResources();
					String subject = r.getString(R.string.share_alert_email_subject, mAlertType, getCity());				
					// Arguments are passed in the order the format string expects: type, city,
					// expiry, then text.
					String body = r.getString(R.string.share_alert_email_body, mAlertType, getCity(), mExpirationDate, mAlertText);

					// No bitmap is passed, so only the subject and body are handed over.
					mApp.m_MainActivity.shareViewViaEmail(subject, body, (Bitmap)null, true);
				}});

			share = (ImageView) dialog.findViewById(R.id.share_facebook);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					BeloAnalytics.sendEasyTrackerEvent("(AlertTile) Share via Facebook");
					
					Resources r = getResources();
					String body = r.getString(R.string.share_alert_facebook_body, mAlertType, getCity(), mExpirationDate, mAlertText);
					String url = r.getString(R.string.share_app_url);

					// Facebook sharing goes through the host activity cast to
					// ExpandedLivetileActivity, while email and Twitter go through
					// mApp.m_MainActivity.
					ExpandedLivetileActivity activity = ((ExpandedLivetileActivity) getActivity());
					activity.shareViewViaFacebook(body, mView, url, true);
				}});

			share = (ImageView) dialog.findViewById(R.id.share_twitter);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					BeloAnalytics.sendEasyTrackerEvent("(AlertTile) Share via Twitter");
					
					Resources r = getResources();
					String body = r.getString(R.string.share_alert_twitter_body, mAlertType, getCity(), mExpirationDate, mAlertText);													
					mApp.m_MainActivity.shareViewViaTwitter(body, mView, true);
				}});

			dialog.show();

			TextView title = (TextView) dialog.findViewById(android.R.id.title);
			// The title is styled after show(), once the dialog has been displayed.
			title.setGravity(Gravity.CENTER_HORIZONTAL);
			title.setTextSize(22);
		}
	}

	@Override
	public void onAnimateOut() {
		super.onAnimateOut();
		// INVISIBLE hides the tile but keeps its space in the layout, unlike GONE.
		if (mView != null)
			mView.setVisibility(View.INVISIBLE);
	}
}
