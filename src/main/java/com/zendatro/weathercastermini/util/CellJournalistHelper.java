/*
 * Uploads an image as a multipart POST to a fixed upload endpoint. The form fields come from the
 * arguments and from channel and partition identifiers stored in preferences. The method returns
 * true only when the server answers with its confirmation message.
 */
package com.zendatro.weathercastermini.util;

import android.text.TextUtils;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.net.HttpPostUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class CellJournalistHelper {
    private static final String POST_URL = "https://api.celljournalist.com/Media/VendorUpload/";
    private static final String VENDOR_ID = "YOUR_VENDOR_ID";

    // prevent instantiation
    private CellJournalistHelper() {}



    public static boolean postImage(String imageUri, String stationId, String description, String name, String email, List<String> tags) {
        boolean ret = false;

        BeloApplication application = BeloApplication.applicationReference;
        BeloPreferences prefs = application.getPreferences();

        // A missing CID preference defaults to "0" and is posted as channel 0. Only a non-numeric
        // stored value leaves cid null and blocks the upload.
        Integer cid = null;
        try {
            cid = Integer.parseInt(prefs.getStringPref(BeloPreferences.PREF_KEY_CID, "0"));
        } catch (Exception e) {
            Debug.Log.d("CellJournalistHelper", "Could not parse CID");
        }
        String pid = prefs.getStringPref(BeloPreferences.PREF_KEY_PID, "");

        // Both a parsed channel ID and a non-empty partition ID are required. Without them the
        // request is never sent and the method returns false.
        if (cid != null && !StringUtils.isNullOrEmpty(pid)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>(7);
            params.add(new BasicNameValuePair("vendorId", VENDOR_ID));
            params.add(new BasicNameValuePair("partitionId", pid));
            params.add(new BasicNameValuePair("title", ""));
            params.add(new BasicNameValuePair("description", description));
            params.add(new BasicNameValuePair("channelId", Integer.toString(cid)));
            // Tags are joined with commas, so [storm, hail] becomes "storm,hail". Title, latitude
            // and longitude are always sent empty.
            params.add(new BasicNameValuePair("tags", TextUtils.join(",", tags)));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("latitude", ""));
            params.add(new BasicNameValuePair("longitude", ""));
            params.add(new BasicNameValuePair("credit", name));

            // The file named by imageUri is attached as image/jpeg under the form field
            // "datafile".
            HttpPostUtil.FileAttachment imageAttachment = new HttpPostUtil.FileAttachment(imageUri, "image/jpeg", "datafile");

            HttpPostUtil.Response response = HttpPostUtil.postMultipartData(POST_URL, Arrays.asList(imageAttachment), params);
            // A 200 status alone is not enough, because the body must also contain the
            // confirmation text. A null response counts as failure.
            if (response != null && 200 == response.getResponseCode() && response.getResponseBody().contains("Thank you for your submission!")) {
                ret = true;
            }
        } else {
            Debug.Log.d("CellJournalistHelper", "Received bad cid or pid and could not post CellJournalist data");
        }

        return ret;
    }
}
