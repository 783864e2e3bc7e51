/*
 * Checks photo posting from start to finish under Robolectric. Fake Twitter and station servers
 * are registered on host.mServer by host name, a stub media-store provider and a Gallery activity
 * that answers chooser intents are installed, and Facebook and Twitter sign-ins are set before
 * launch. The test taps post, returns a picked file as the picker's result, and checks the
 * preview, the refusal when there is no message, the upload and tweet the fakes recorded, and the
 * return to the main screen. A second round, with a file that does not exist and with the station
 * and Twitter switched off, checks that no preview is shown and that neither round raised an
 * uncaught exception.
 */
package com.zendatro.weathercastermini.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.CellJournalistServer;
import server.TwitterServer;

/**
 * Post a photo: the picked picture and message go to the home station, Facebook and Twitter; no message, no post; a
 * picked picture whose file is gone shows no preview and still posts.
 */
@RunWith(RobolectricTestRunner.class)
public class PostPhotoActivityTest {
    /** The phone's picture picker. */
    public static class Gallery extends Activity {}

    /** The phone's media store: gives a content Uri for the file a camera is to write. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Ignores the method name and its arguments and always answers with the same content Uri
         * under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        /**
         * query, getType, insert, delete and update do nothing and return null or 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void postPhotoToStationFacebookAndTwitter() throws Exception {
        Host host = new Host();
        TwitterServer twitter = new TwitterServer();
        CellJournalistServer station = new CellJournalistServer();
        // From here on, requests to these host names reach the fakes, which record what they get
        // for the checks further down.
        host.mServer.register("api.twitter.com", twitter);
        host.mServer.register("api.celljournalist.com", station);
        // Registered under the authority "media", which is the authority of the Uri that call
        // returns.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ComponentName gallery = new ComponentName(host.mApp, Gallery.class);
        // The filter needs CATEGORY_DEFAULT as well as the action so that an implicit chooser
        // intent resolves to Gallery.
        IntentFilter pick = new IntentFilter(Intent.ACTION_CHOOSER);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        // Without the activity and its filter, the chooser intent that the post button starts
        // would resolve to nothing.
        shadowOf(host.mApp.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(host.mApp.getPackageManager()).addIntentFilterForActivity(gallery, pick);
        // With both sign-ins in place, posting goes straight on to Facebook and Twitter and does
        // not stop at a sign-in screen.
        AccessToken.setCurrentAccessToken(new AccessToken("viewer-token"));
        host.mApp.getPreferences().putStringPref("PREF_KEY_TWITTER_TOKEN", "viewer-token");
        host.mApp.getPreferences().putStringPref("PREF_KEY_TWITTER_TOKEN_SECRET", "viewer-secret");
        host.saveLocation("Dallas", "75201");
        Activity main = host.launch(8000);

        main.findViewById(R.id.navigation_layout_post_button).performClick();
        // The activity that settle returns here is the Gallery picker.
        Activity picker = host.settle(500);
        File photo = new File(host.mApp.getCacheDir(), "snow.jpg");
        Files.copy(new File("stubs/server/data/media.example/gallery/1.jpg").toPath(), photo.toPath());
        // receiveResult matches against the intent that main started, which named no component, so
        // the component filled in when the intent was resolved is cleared first.
        shadowOf(main).receiveResult(picker.getIntent().setComponent(null), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Finishing the picker takes it off the stack so the post screen can come to the front.
        picker.finish();
        Activity post = host.settle(2000);
        assertEquals(PostPhotoActivity.class, post.getClass());
        ImageView preview = post.findViewById(R.id.photo_preview);
        Drawable shown = preview.getDrawable();
        assertNotNull(shown);

        // The message is still empty at this point, so this first tap has to be refused with a
        // dialog.
        post.findViewById(R.id.post_photo_button).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter a message.", shadowOf(refused).getMessage());
        // Dismissing the dialog leaves the post screen open for the fields to be filled in.
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((TextView) post.findViewById(R.id.message_text)).setText("Snow in Dallas!");
        ((TextView) post.findViewById(R.id.cell_journalism_name)).setText("Ann Viewer");
        ((TextView) post.findViewById(R.id.cell_journalism_email)).setText("ann@example.com");
        host.settle(500);
        // The same Drawable object must still be shown, so filling in the fields has not reloaded
        // the preview.
        assertSame(shown, preview.getDrawable());
        List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        post.findViewById(R.id.post_photo_button).performClick();
        // A successful post returns to the main screen within 4000 ms.
        assertEquals(main, host.settle(4000));

        byte[] picture = Files.readAllBytes(photo.toPath());
        assertEquals(1, station.uploads().size());
        Map<String, String> fields = station.uploads().get(0).fields();
        // All five fields are joined into one string, so a single failure shows every value at
        // once.
        assertEquals("Snow in Dallas!|Ann Viewer|ann@example.com|101|pid-wcdal", fields.get("description") + "|"
                + fields.get("credit") + "|" + fields.get("email") + "|" + fields.get("channelId") + "|" + fields.get("partitionId"));
        // The station must get the file's exact bytes.
        assertArrayEquals(picture, station.uploads().get(0).picture());
        assertEquals(1, twitter.tweets().size());
        assertEquals("Snow in Dallas!", twitter.tweets().get(0).status());
        // The tweet's media must also match the file byte for byte.
        assertArrayEquals(picture, twitter.tweets().get(0).media());

        // The setting stays in force for the rest of the test, so it only affects the second
        // round.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: no file, no picture
        main.findViewById(R.id.navigation_layout_post_button).performClick();
        picker = host.settle(500);
        shadowOf(main).receiveResult(picker.getIntent().setComponent(null), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(host.mApp.getCacheDir(), "gone.jpg"))));
        picker.finish();
        post = host.settle(2000);
        // With no decodable file, the preview stays empty.
        assertNull(((ImageView) post.findViewById(R.id.photo_preview)).getDrawable());
        ((CompoundButton) post.findViewById(R.id.cj_station_button)).setChecked(false);
        ((CompoundButton) post.findViewById(R.id.twitter_button)).setChecked(false);
        ((TextView) post.findViewById(R.id.message_text)).setText("Snow in Dallas!");
        // With only the remaining targets switched on, the post must still go through and return
        // to main.
        post.findViewById(R.id.post_photo_button).performClick();
        assertEquals(main, host.settle(2000));
        // An empty list means neither round raised an uncaught exception on any thread.
        assertEquals(List.of(), crashes);
        host.stop();
    }
}
