/*
 * Shows either a web page loaded from a URL extra or a layout named by a resource id extra, then
 * fills a title view from a title extra. onCreate picks the branch: a non-null URL wins over a
 * resource id, and with neither extra it throws. Both exit paths, the close button and back, play
 * the same slide-out transition.
 */
package com.zendatro.weathercastermini.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.util.Debug;

/**
 * <p>This activity is used to display some text, markup or a web page. Clients are responsible for launching this
 * activity and passing through an Intent with either a URL_TO_LOAD_EXTRA or a RESOURCE_ID_EXTRA.
 */
public class StaticViewActivity extends Activity {

    /**
     * Checked first; when it is present, the resource id extra is ignored.
     */
    public static final String URL_TO_LOAD_EXTRA = "asset_url";
    public static final String RESOURCE_ID_EXTRA = "res_id";
    public static final String PAGE_TITLE_EXTRA = "title";

    private WebView mWebView;

    private TextView mTitle;

    /**
     * Call when the close button is tapped.
     *
     * @param view The close button view.
     */
    public void close(View view) {
        finish();
        // Called right after finish so this exit animation replaces the default one.
        overridePendingTransition(R.anim.hold_still, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold_still, R.anim.slide_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String urlToLoad = intent.getStringExtra(URL_TO_LOAD_EXTRA);

        if (urlToLoad != null) {
            setContentView(R.layout.html_display);
            mWebView = (WebView) findViewById(R.id.webview);
            // Any link followed inside the page goes to an outside viewer through ACTION_VIEW.
            // Returning true stops the WebView from navigating itself.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Log the error
                    Debug.Log.i("WEB_VIEW_TEST", "error code: " + errorCode);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
            mWebView.loadUrl(urlToLoad);

        } else {
            // -1 marks a missing extra, so a caller cannot use -1 as a real layout id.
            int layoutResId = intent.getIntExtra(RESOURCE_ID_EXTRA, -1);
            if (-1 == layoutResId) {
                throw new IllegalStateException("Attempting to instantiate with neither url nor view resource id.");
            }
            setContentView(layoutResId);
        }

        // Whichever layout was set must contain a view with id title, or findViewById returns null
        // and setText fails. A missing title extra passes null to setText.
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(intent.getStringExtra(PAGE_TITLE_EXTRA));
    }
}
