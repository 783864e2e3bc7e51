/*
 * Lets the user edit and send one tweet, prefilled from intent extras and optionally carrying a
 * local image. onCreate joins the body and link extras into the message field, takes the image
 * path from an extra or else from a stored preference, and shows a downsampled preview turned to
 * match its EXIF orientation. Every text edit recomputes the count against a 115 or 140 limit and
 * enables Post only while text is non-empty. post starts each worker runnable on its own thread
 * and sets a CountDownLatch to the runnable count; each worker counts it down in messagePosted,
 * and an AsyncTask waits on it, then dismisses the spinner and finishes unless mPostFailed is set.
 */
package com.zendatro.weathercastermini.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.TwitterUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Twitter share activity for Weather Caster.
 */
public class ShareViaTwitterActivity extends Activity implements TextWatcher {

    /**
     * Extra keys read in onCreate; body and link are joined with a space, and the image path goes
     * to both BitmapFactory and the status upload.
     */
    public static final String TWITTER_SHARE_BODY_TEXT_EXTRA_KEY = "TWITTER_SHARE_BODY_TEXT_EXTRA_KEY";
    public static final String TWITTER_SHARE_LINK_TEXT_EXTRA_KEY = "TWITTER_SHARE_LINK_TEXT_EXTRA_KEY";
    public static final String TWITTER_SHARE_IMAGE_FILEPATH_EXTRA_KEY = "TWITTER_SHARE_IMAGE_FILEPATH_EXTRA_KEY";

    private static final String TAG = Debug.getTag(ShareViaTwitterActivity.class);
    /**
     * Becomes true in onCreate once an image path resolves; it picks the 115 limit and makes
     * postTwitter attach the file.
     */
    private boolean mHasAttachment = false;
    private String mImageFilePath;
    private EditText mMessageText;
    private TextView mCharacterCountText;
    /**
     * Limit minus text length; negative when over, e.g. 150 characters with no image gives -10.
     */
    private int mCharactersRemaining = 140;
    private Button mPostButton;
    private Dialog mDialog;
    /**
     * Created in post with one count per worker runnable; each messagePosted call counts down
     * once, and the waiting AsyncTask resumes at zero.
     */
    private CountDownLatch mLatch;
    // Has an error ever occurred during a posting?
    private boolean mPostFailed = false;
    private BeloApplication mApp;

    public void afterTextChanged(Editable s) {
        // update the character count
        int textLength = mMessageText.getText().length();
        // An image takes 25 characters off the 140 limit, e.g. 100 typed characters with an image
        // leaves 15.
        mCharactersRemaining = (mHasAttachment ? 115 : 140) - textLength;

        if (mHasAttachment) {
            // Shows the typed length rather than what remains; the prefix marks that the image
            // also counts.
            mCharacterCountText.setText("Image + " + textLength);
        } else {
            mCharacterCountText.setText("" + textLength);
        }

        // set the text color to red if the user has gone over the limit
        if (mCharactersRemaining < 0) {
            mCharacterCountText.setTextColor(Color.RED);
        } else {
            mCharacterCountText.setTextColor(Color.WHITE);
        }

        // The button state depends only on the text being non-empty, not on mCharactersRemaining;
        // the red count is the only over-limit signal.
        updatePostButton();
    }

    /**
     * Call when the cancel button is tapped.
     *
     * @param view The cancel button view.
     */
    public void cancel(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard tied to the message field before the activity closes.
        EditText messageBox = (EditText) findViewById(R.id.message_text);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(messageBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        super.onBackPressed();
        finish();
        // The screen underneath holds still while this one slides down and out.
        overridePendingTransition(R.anim.hold_still, R.anim.slide_down_out);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Display the Twitter sharing view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (BeloApplication) getApplication();

        String bodyText = null;
        String linkText = null;

        Intent intent = getIntent();
        if (intent.hasExtra(TWITTER_SHARE_BODY_TEXT_EXTRA_KEY)) {
            bodyText = intent.getExtras().getString(TWITTER_SHARE_BODY_TEXT_EXTRA_KEY);
        }
        if (intent.hasExtra(TWITTER_SHARE_LINK_TEXT_EXTRA_KEY)) {
            linkText = intent.getExtras().getString(TWITTER_SHARE_LINK_TEXT_EXTRA_KEY);
        }

        StringBuilder textfieldBuilder = new StringBuilder();

        if (bodyText != null) {
            textfieldBuilder.append(bodyText);
        }
        // The space is always added, so body "Sunny" and link "L" give "Sunny L", and with neither
        // extra the field starts as one space, which already enables Post.
        textfieldBuilder.append(" "); // add a space between the body text and the link.
        if (linkText != null) {
            textfieldBuilder.append(linkText);
        }
        String textfield = textfieldBuilder.toString();

        /* Use the image path from the intent if given, otherwise fall back to the stored preference. */
        if (intent.hasExtra(TWITTER_SHARE_IMAGE_FILEPATH_EXTRA_KEY)) {
            mImageFilePath = intent.getExtras().getString(TWITTER_SHARE_IMAGE_FILEPATH_EXTRA_KEY);
        }

        // The preference is the fallback; if it is also absent the path stays null and no image is
        // attached.
        if (mImageFilePath == null) {
            BeloPreferences prefs = mApp.getPreferences();
            mImageFilePath = prefs.getStringPref(BeloPreferences.PREF_KEY_TWITTER_SHARE_IMAGE_FILEPATH, null);
        }

        setContentView(R.layout.share_via_twitter);

        mMessageText = (EditText) findViewById(R.id.message_text);
        mMessageText.addTextChangedListener(this);

        mCharacterCountText = (TextView) findViewById(R.id.character_count_text);
        if (mHasAttachment) {
            mCharacterCountText.setText("Image + 0");
        } else {
            mCharacterCountText.setText("0");
        }

        mPostButton = (Button) findViewById(R.id.post_photo_button);

        ImageView preview = (ImageView) findViewById(R.id.photo_preview);
        if (mImageFilePath != null) {
            mHasAttachment = true;
            int targetW = preview.getWidth();
            int targetH = preview.getHeight();

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mImageFilePath, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Determine how much to scale down the image
            int scaleFactor = 8;
            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;

            ExifInterface exif;
            try {
                // If the EXIF data can't be read, onCreate returns here, so no preview is shown
                // and the message field is never filled.
                exif = new ExifInterface(mImageFilePath);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // Falls back to NORMAL when the tag is absent, leaving the matrix at zero rotation.
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int imageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            int imageLength = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);

            Debug.Log.d(TAG, "exifOrientation: " + exifOrientation + ", imageWidth: " + imageWidth + ", imageLength: " + imageLength);

            Matrix matrix = new Matrix();
            matrix.setRotate(0);
            // Only the three plain rotations change the matrix; any other orientation value keeps
            // zero rotation, and 270 is applied as -90, the same turn.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    break;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(mImageFilePath, bmOptions);
            if (bitmap != null) {
                // Builds a new filtered bitmap through the rotation matrix; the preview shows that
                // copy, not the decoded one.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                preview.setImageBitmap(rotatedBitmap);
            }

        } else {
            preview.setVisibility(View.GONE);
        }

        if (textfield != null) {
            // setText fires afterTextChanged, so the count, its colour and the Post button reflect
            // the prefilled text at once.
            mMessageText.setText(textfield);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a spinner still showing from post so it does not outlive the activity window.
        dismissDialog();
    }

    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clears the analytics screen while paused; onResume sets it back.
        BeloAnalytics.setCurrentScreenView(null);
    }

    /**
     * All Twitter posts have been completed.
     */
    private void onPostingCompleted() {
        dismissDialog();
        // mPostFailed is never cleared, so after any failure this path no longer finishes the
        // activity; a successful post still finishes through messagePosted.
        if (!mPostFailed) {
            returnHome();
        }
    }

    private void returnHome() {
        // Return the user back to the previous View.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        BeloAnalytics.setCurrentScreenView(BeloAnalytics.SCREEN_MAKE_TWEET);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Recycles the preview bitmap only when the activity is really finishing, not on an
        // ordinary stop; the cast relies on setImageBitmap having set a BitmapDrawable.
        if (isFinishing()) {
            ImageView preview = (ImageView) findViewById(R.id.photo_preview);
            BitmapDrawable drawable = (BitmapDrawable) preview.getDrawable();
            if (drawable != null) {
                drawable.getBitmap().recycle();
                preview.setImageBitmap(null);
            }
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Call when the post button is tapped.
     *
     * @param view The post button view.
     */
    public void post(View view) {
        BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_SHARE_APP_BY_TWITTER);

        // Disabling the tapped button stops a second post until an edit re-enables it through
        // afterTextChanged.
        view.setEnabled(false);
        final String postMessage = mMessageText.getText().toString();

        // Indeterminate spinner, dismissed by onPostingCompleted or onDestroy.
        mDialog = ProgressDialog.show(this, getText(R.string.spinner_title), null, true);

        /* Hide the soft keyboard. */
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mMessageText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // One runnable per posting target; only the Twitter one is added, so the latch count is 1.
        List<Runnable> threads = new LinkedList<Runnable>();
        threads.add(new Runnable() {
            public void run() {
                postTwitter(postMessage);
            }
        });

        // The latch must exist before any thread starts, because each worker counts it down when
        // it finishes.
        mLatch = new CountDownLatch(threads.size());
        for (Runnable r : threads) {
            new Thread(r).start();
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // An interrupt only logs and waits again, so the loop exits only once the count
                // reaches zero.
                while (true) {
                    try {
                        mLatch.await();
                        break;
                    } catch (InterruptedException e) {
                        Debug.Log.i(TAG, "waiting for latch was interrupted", e);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // onPostExecute runs on the UI thread, so the spinner and finish calls that follow
                // are made there.
                mLatch = null;
                onPostingCompleted();
            }

        }.execute();
    }

    private void postTwitter(String postMessage) {
        // Runs on a worker thread; the token comes from TwitterUtils and is set on its shared
        // client before the blocking network call.
        AccessToken accessToken = TwitterUtils.getToken(this);
        Twitter twitterApi = TwitterUtils.getInstance();
        twitterApi.setOAuthAccessToken(accessToken);

        StatusUpdate updateStatus = new StatusUpdate(postMessage);
        if (mHasAttachment) {
            updateStatus.setMedia(new File(mImageFilePath));
        }

        try {
            twitterApi.updateStatus(updateStatus);
            // Each branch calls messagePosted exactly once, which keeps the latch count matched to
            // the single worker.
            messagePosted(null, null);
        } catch (TwitterException e) {
            Debug.Log.e(TAG, "Unable to post image to Twitter", e);
            // getErrorCode returns an int, boxed here into the Integer that messagePosted
            // inspects.
            messagePosted("Error posting image to Twitter: " + e.getMessage(), e.getErrorCode());
        }
    }

    /**
     * The user's message has been posted. If an error posting occurred, the error message is passed to this method.
     *
     * @param errorMessage The error message. Null if no error occurred.
     * @param errorCode    The Twitter error code.
     */
    private void messagePosted(final String errorMessage, final Integer errorCode) {
        if (errorMessage != null) {
            // Set on the worker thread before countDown; the latch makes this write visible to the
            // UI-side onPostingCompleted.
            mPostFailed = true;

            runOnUiThread(new Runnable() {
                public void run() {
                    // 187 is Twitter's duplicate status error code
                    if (errorCode == null || errorCode == 187) {
                        Toast.makeText(ShareViaTwitterActivity.this, getResources().getText(R.string.twitter_post_duplicate_error), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ShareViaTwitterActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // On success the worker finishes the activity itself, and the toast is posted to the
            // UI thread.
            finish();
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ShareViaTwitterActivity.this, getResources().getText(R.string.tweet_sent), Toast.LENGTH_LONG).show();
                }
            });
        }

        // Counted down last, after mPostFailed is written, so the waiting task sees the final
        // outcome.
        mLatch.countDown();
    }

    private void updatePostButton() {
        mPostButton.setEnabled(mMessageText.getText().length() > 0);
    }
}
