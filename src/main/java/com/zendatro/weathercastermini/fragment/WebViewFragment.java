/*
 * Hosts a WebView inside a scroll container and keeps the URL to show in a field. A URL given
 * before the view exists is loaded once onCreateView builds it, and links open inside the same
 * view.
 */
package com.zendatro.weathercastermini.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.util.Debug;

/**
 * Fragment that provides a WebView.
 */

public class WebViewFragment extends Fragment {
	
	private static final String TAG = Debug.getTag(WebViewFragment.class);

	private WebView mWebView;

	private String mUrl;
	
	public String getUrl() {
		return mUrl;
	}
	
	/**
	 * Loads at once only if the view is already built, but always stores the URL so a later
	 * onCreateView loads it.
	 */
	public void loadUrl(String url) {
		if (mWebView != null)
			mWebView.loadUrl(url);
		
		setUrl(url);
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		ScrollView view = (ScrollView) inflater.inflate(R.layout.webview, parent, false);

		mWebView = (WebView) view.findViewById(R.id.webview);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false; // Don't launch an external browser
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Debug.Log.i(TAG, "error code: " + errorCode);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// Loads the URL stored by loadUrl or setUrl, including the last one when the view is
		// rebuilt.
		mWebView.loadUrl(mUrl);

		return view;
	}

}
