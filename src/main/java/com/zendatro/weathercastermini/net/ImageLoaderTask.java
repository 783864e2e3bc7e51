/*
 * AsyncTask that fetches each given URL on a worker thread using HttpOperation.loadBitmap. It
 * keeps every drawable that carries a bitmap, keyed by its URL string. The callback then receives
 * the map on the UI thread. URLs that are malformed, or that yield no bitmap, are simply left out,
 * so the map may be smaller than the input or empty.
 */
package com.zendatro.weathercastermini.net;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.zendatro.weathercastermini.util.Debug;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the images at the given URLs off the UI thread and hands them, keyed by URL, to its callback.
 */
public class ImageLoaderTask extends AsyncTask<String, Void, Map<String, BitmapDrawable>> {

    public static final String TAG = Debug.getTag(ImageLoaderTask.class);

    public interface ILoadedImageResult {
        void processLoadedImages(Map<String, BitmapDrawable> loadedImages);
    }

    private final Resources mResources;
    private final ILoadedImageResult mCallback;

    public ImageLoaderTask(Resources resources, ILoadedImageResult callback) {
        mResources = resources;
        mCallback = callback;
    }

    @Override
    protected Map<String, BitmapDrawable> doInBackground(String... urls) {
        Map<String, BitmapDrawable> result = new HashMap<String, BitmapDrawable>();
        for (String url : urls) {
            // Checked before each URL, so cancelling stops any further fetches. For a cancelled
            // task, AsyncTask runs onCancelled instead of onPostExecute, so the callback is not
            // called.
            if (isCancelled()) {
                break;
            }
            try {
                BitmapDrawable drawable = new HttpOperation(new URL(url)).loadBitmap(mResources);
                // Skipping drawables without a bitmap means every value the callback receives can
                // be drawn.
                if (drawable != null && drawable.getBitmap() != null) {
                    result.put(url, drawable);
                }
            } catch (MalformedURLException e) {
                Debug.Log.e(TAG, "Bad image URL: " + url, e);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Map<String, BitmapDrawable> result) {
        // Runs on the UI thread, so the callback may touch views directly.
        mCallback.processLoadedImages(result);
    }
}
