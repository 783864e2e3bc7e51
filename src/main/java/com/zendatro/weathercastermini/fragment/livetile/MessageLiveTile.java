/*
 * Shows a plain message taken from the tile's CMS message attribute, with no feed loading.
 * setTileData stores the message and then lets the base class read the shared attributes, both
 * view builders put the message into their layout, and refreshFeedData marks the load Completed at
 * once so the tile can be tapped. The expanded view adds close and share buttons, and its share
 * dialog offers email, Facebook and Twitter, each building its text from the message.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.content.res.Resources;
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
import com.zendatro.weathercastermini.feeds.CMSDataMember;
import com.zendatro.weathercastermini.fragment.ShareDialog;

public class MessageLiveTile extends LiveTileFragment {
	private String mMessage;

	/**
	 * This tile has no background tasks or feeds, so this method and extractDataFromFeeds are
	 * empty.
	 */
	@Override
	public void cancelAsyncTasks() {
	}

	@Override
	public void extractDataFromFeeds() {
	}

	@Override
	public String getTileTag() {
		return "MessageTile";
	}

	@Override
	public void refreshFeedData() {
		super.refreshFeedData();
		// Completing right after the base refresh satisfies the load-status check in isClickable,
		// while any cover image still loads in the background.
		finishedRefresh();
	}

	@Override
	public void setTileData(CMSDataMember tileData) {
		// A missing attribute leaves mMessage null, and the text views then show empty text.
		mMessage = tileData.getAttribute(CMSDataMember.KEY_ATTR_MESSAGE);
		super.setTileData(tileData);
	}

	@Override
	protected View onCreateCollapsedView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.message_livetile, container, false);
		((TextView) mView.findViewById(R.id.message)).setText(mMessage);
		return mView;
	}

	@Override
	protected View onCreateExpandedView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.message_livetile_expanded, container,
				false);
		((ImageButton) mView.findViewById(R.id.close_button))
				.setOnClickListener(new CloseTileListener());
		((ImageButton) mView.findViewById(R.id.share_button))
				.setOnClickListener(new ShareTileListener());
		// Each creation of the expanded view records one page view.
		BeloAnalytics.trackPageView("/androidMessageTile");
		((TextView) mView.findViewById(R.id.message)).setText(mMessage);
		return mView;
	}

	/**
	 * Shadows the base ShareTileListener so that this tile's share button gets email, Facebook and
	 * Twitter targets as well as cancel.
	 */
	protected final class ShareTileListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final ShareDialog dialog = new ShareDialog(mActivity);
			Button cancelButton = ((Button) dialog
					.findViewById(R.id.cancel_button));
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			((ImageView) dialog.findViewById(R.id.share_email))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each target dismisses the dialog before sharing and formats its
							// string resource with mMessage; email and Twitter go through the main
							// activity.
							dialog.dismiss();
							Resources res = getResources();
							String subject = res
									.getString(R.string.share_message_email_subject);
							String body = res.getString(
									R.string.share_message_email_body, mMessage);
							mApp.m_MainActivity.shareViewViaEmail(subject,
									body, mView, true);
						}
					});
			((ImageView) dialog.findViewById(R.id.share_facebook))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Resources res = getResources();
							String message = res.getString(
									R.string.share_message_facebook_body,
									mMessage);
							String url = res
									.getString(R.string.share_app_url);
							// The cast requires the tile to be hosted in ExpandedLivetileActivity,
							// which is where the expanded view carrying this share button is
							// shown.
							ExpandedLivetileActivity activity = ((ExpandedLivetileActivity) getActivity());
							activity.shareViewViaFacebook(message, mView,
									url, true);
						}
					});
			((ImageView) dialog.findViewById(R.id.share_twitter))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Resources res = getResources();
							String message = res.getString(
									R.string.share_message_twitter_body,
									mMessage);
							mApp.m_MainActivity.shareViewViaTwitter(message,
									mView, true);
						}
					});
			dialog.show();
			TextView textView = (TextView) dialog
					.findViewById(android.R.id.title);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setTextSize(22.0F);
		}
	}
}
