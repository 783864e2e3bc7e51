/*
 * Shows a web page as a live tile in two forms. setTileData copies the preview URL, content URL
 * and header from the CMS member, and both view builders read those fields, so it must run before
 * either view is created. The collapsed view loads the preview URL unless a cover image is set,
 * and keeps the header hidden until setImageCover shows it. The expanded view loads the content
 * URL with JavaScript and plugins on, wires the close and share buttons, adds an optional ad below
 * the page and records a page view.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.ExpandedLivetileActivity;
import com.zendatro.weathercastermini.feeds.CMSDataMember;
import com.zendatro.weathercastermini.fragment.ShareDialog;
import com.zendatro.weathercastermini.util.AdUtil;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.SmashingMath;
import com.zendatro.weathercastermini.util.StringUtils;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class WebLiveTile extends LiveTileFragment
{
	public static final String	TAG		= Debug.getTag(WebLiveTile.class);
	private String	mContentUri;
	private String	mHeader;
	private String	mPreviewUri;

	@Override
	public void cancelAsyncTasks()
	{
	}

	@Override
	public void extractDataFromFeeds()
	{
	}

	@Override
	public String getTileTag()
	{
		return "WebTile";
	}

	@Override
	public void refreshFeedData()
	{
		super.refreshFeedData();
		// A web tile has no feed to fetch, so it reports the refresh as finished as soon as the
		// superclass refresh returns.
		finishedRefresh();
	}

	@Override
	public void setTileData(CMSDataMember pTileData)
	{
		mPreviewUri = pTileData.getAttribute(CMSDataMember.KEY_ATTR_LIVE_URL);
		mContentUri = pTileData.getAttribute(CMSDataMember.KEY_ATTR_CONTENT_URL);
		mHeader = pTileData.getAttribute(CMSDataMember.KEY_ATTR_HEADER);

		super.setTileData(pTileData);
	}

	@Override
	protected View onCreateCollapsedView(LayoutInflater pInflater, ViewGroup pContainer,
		Bundle pSavedInstanceState)
	{
		mView = pInflater.inflate(R.layout.web_livetile, pContainer, false);
		// The header stays invisible here and is only made visible by setImageCover once a cover
		// image is applied.
		mView.findViewById(R.id.header).setVisibility(View.INVISIBLE);
		createPreviewImage();

		WebView webView = (WebView) mView.findViewById(R.id.web);

		// With no cover image the preview page is loaded. Otherwise the web view is set to GONE,
		// so it takes no space and no page is requested.
		if(mCoverImageUri == null)
		{
			webView.loadUrl(mPreviewUri);
		}
		else
		{
			webView.setVisibility(View.GONE);
		}

		TextView headerTextView = (TextView) mView.findViewById(R.id.header);
		headerTextView.setText(mHeader);

		// A height of zero keeps the height from the layout file; any other value is treated as dp
		// and converted to pixels for this device.
		if(mTileHeight != 0)
		{
			mView.getLayoutParams().height = (int) SmashingMath.convertDpToPixel(mTileHeight,
				mActivity);
		}

		return mView;
	}

	@Override
	protected View onCreateExpandedView(LayoutInflater pInflater, ViewGroup pContainer,
		Bundle pSavedInstanceState)
	{
		mView = pInflater.inflate(R.layout.web_livetile_expanded, pContainer, false);

		ViewGroup titleBar = (ViewGroup) mView.findViewById(R.id.title_bar);
		TextView headerTextView = (TextView) titleBar.findViewById(R.id.title);
		headerTextView.setText(mHeader);

		ImageButton close = (ImageButton) titleBar.findViewById(R.id.close_button);
		close.setOnClickListener(new CloseTileListener());

		ImageButton share = (ImageButton) mView.findViewById(R.id.share_button);
		share.setOnClickListener(new ShareTileListener());

		WebView webView = (WebView) mView.findViewById(R.id.web);
		webView.setWebChromeClient(new WebChromeClient());

		// Plugins and JavaScript are enabled only in the expanded view; the collapsed preview
		// keeps the WebView defaults.
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(mContentUri);

		// This must follow the inflate above, because createAd adds the ad to mView.
		createAd(webView);

		// For example, a header of "Radar" is tracked as "/androidWebTile/Radar".
		BeloAnalytics.trackPageView("/androidWebTile/" + mHeader);

		return mView;
	}
	
	public void createAd(WebView pWebView)
	{
		// No ad is added when the id is null, empty or the literal text "null".
		if(!StringUtils.isNullOrEmpty(mAdId ) && !mAdId.equals("null"))
		{
			//create ad layout params
			RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			//create ad
			PublisherAdView adView = AdUtil.createAdView(getActivity(), mAdId);
			// The ad needs this id because the web view's ABOVE rule refers to it.
			adView.setId(R.id.ad);
			adView.setLayoutParams(adLayoutParams);
			
			((ViewGroup)mView).addView(adView);
			
			// keep the web view above the ad
			RelativeLayout.LayoutParams webLayoutParams = (RelativeLayout.LayoutParams) pWebView.getLayoutParams();
			// Changes the web view's existing layout params in place so the page ends at the top
			// of the ad instead of being covered by it.
			webLayoutParams.addRule(RelativeLayout.ABOVE, adView.getId());
		}
	}

	@Override
	public void setImageCover()
	{
		super.setImageCover();
		mView.findViewById(R.id.header).setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a share dialog with cancel, email, Facebook and Twitter choices. Each choice
	 * dismisses the dialog before it acts.
	 */
	protected final class ShareTileListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			final ShareDialog dialog = new ShareDialog(mActivity);

			Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
			cancel.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();

				}

			});

			ImageView email = (ImageView) dialog.findViewById(R.id.share_email);
			email.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					Resources r = getResources();
					String subject = r.getString(R.string.share_web_email_subject);
					String shareBody = r.getString(R.string.share_web_email_body);

					mApp.m_MainActivity.shareViewViaEmail(subject, shareBody, mView, true);

				}

			});

			ImageView facebook = (ImageView) dialog.findViewById(R.id.share_facebook);
			facebook.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The Facebook choice casts the host activity to ExpandedLivetileActivity, so
					// it works only when the tile is shown in that activity.
					dialog.dismiss();
					((ExpandedLivetileActivity) getActivity()).shareLinkViaFacebook(mContentUri);
				}

			});

			ImageView twitter = (ImageView) dialog.findViewById(R.id.share_twitter);
			twitter.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					// The tweet is the header, a space, then the content URL, for example "Radar"
					// followed by the page address.
					String fBody = mHeader + " " + mContentUri;
					mApp.m_MainActivity.shareLinkViaTwitter(fBody);
				}

			});

			dialog.show();

			// The title view is looked up only after show(), and its centring and text size are
			// applied then.
			TextView top = (TextView) dialog.findViewById(android.R.id.title);
			top.setGravity(Gravity.CENTER_HORIZONTAL);
			top.setTextSize(22);
		}

	}

}
