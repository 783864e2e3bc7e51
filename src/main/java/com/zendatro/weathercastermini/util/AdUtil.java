package com.zendatro.weathercastermini.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.zendatro.weathercastermini.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Class <code>AdUtil</code>
 *		Provides static methods for dealing with Google Ads.
 */
public final class AdUtil {

	/**
	 * Creates a Google Banner Ad View for the parent Activity specified.
	 * @param parentActivity
	 * @param adUnitId
	 * @return the new ad view, or <code>null</code> if no usable ad unit id was given
	 */
	public static PublisherAdView createAdView (Activity parentActivity, String adUnitId) {

		PublisherAdView adView = null;

		if (adUnitId != null && !"null".equals(adUnitId) && !"".equals(adUnitId)) {
			adView = new PublisherAdView(parentActivity);
			adView.setAdUnitId(adUnitId);
			adView.setAdSizes(AdSize.BANNER);

			PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

			// Start loading the ad in the background.
			adView.loadAd(builder.build());

			DisplayMetrics metrics = parentActivity.getResources().getDisplayMetrics();

			ViewGroup.LayoutParams adLayout = new ViewGroup.LayoutParams(metrics.widthPixels, 100);
			adView.setLayoutParams(adLayout);
			adView.setBackgroundColor(parentActivity.getResources().getColor(R.color.black));
		}

		return adView;
	}

	/**
	 * Class Constructor.
	 */
	private AdUtil() { }

}
