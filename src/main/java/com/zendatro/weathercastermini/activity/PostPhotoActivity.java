/*
 * Lets the user write a message for a photo file and post it, in parallel, to the home station
 * (cell journalism), Facebook and Twitter. onCreate reads the image path and saved choices, wires
 * the toggle buttons and defers image decoding until the preview view has a size. Every toggle
 * change funnels into updateShareButtonsState, which redraws the toggles and count and then
 * decides whether the Post button is enabled. postPhoto validates the input, starts one worker
 * thread per chosen service and waits on a CountDownLatch that each worker releases through
 * photoPosted. When the latch opens, the activity either finishes or stays open so the user can
 * retry.
 */
package com.zendatro.weathercastermini.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.db.FeedManager;
import com.zendatro.weathercastermini.db.UserLocationEntry;
import com.zendatro.weathercastermini.feeds.DBLocationData;
import com.zendatro.weathercastermini.feeds.TreeHeadDataMember;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.BrandingUtils;
import com.zendatro.weathercastermini.util.CellJournalistHelper;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.FacebookUtils;
import com.zendatro.weathercastermini.util.TextViewUtils;
import com.zendatro.weathercastermini.util.TwitterUtils;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Lets the user add a message to a photo and post it to the home station,
 * Facebook and Twitter.
 */
public class PostPhotoActivity extends Activity {

    /**
     * Carries a decoded bitmap and its EXIF-derived rotation from the background decode task to
     * onPostExecute, which applies both to the preview on the UI thread.
     */
    public class UserImage {
        public Bitmap bitmap;
        public float rotation;

        public UserImage(Bitmap bitmap, float rotation) {
            this.bitmap = bitmap;
            this.rotation = rotation;
        }
    }

    public static final String IMAGE_FILEPATH_EXTRA_KEY = "IMAGE_FILEPATH_EXTRA_KEY";

    private static final String TAG = Debug.getTag(PostPhotoActivity.class);

    /**
     * Becomes true once drawUserImage sees an image path; the text watcher reads it to choose
     * between the 115 and 140 character budgets.
     */
    private boolean mHasAttachment = false;

    private boolean mIsLoggedInTwitter = false;
    private boolean mPostTwitter = true;

    private boolean mIsLoggedInFacebook = false;
    private boolean mPostFacebook = true;

    private BeloApplication mApp;

    private boolean mIsLoggedIntoWC = false;
    /**
     * Read by updatePostButton, but nothing in this class sets either of these two flags to true.
     */
    private boolean mPostWC = false;

    private boolean mPostCellJournalist = false;

    private View mCellJournalismExtraView;
    private EditText mCJName, mCJEmail;
    private CompoundButton mCJButton;

    private Dialog mDialog;

    private String mImageFilePath;

    private String mStationId;
    /**
     * Created fresh by each postPhoto call with one count per service being posted to, and
     * released through photoPosted; it is set back to null once the waiting task finishes.
     */
    private CountDownLatch mLatch;
    /**
     * Reset by postPhoto before the workers start and set by any failing post; onPostingCompleted
     * reads it to decide between staying on screen and finishing.
     */
    private boolean mAnyPostFailed;
    private TextView mCharacterCountText;
    private ImageView previewImageView;
    private EditText mMessageText;
    private Button mPostButton;
    /**
     * Characters left for a tweet; postPhoto refuses to post to Twitter while this is negative.
     */
    private int mCharactersRemaining = 140;

    private final TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Recomputes the budget on every edit. With an image attached and 120 characters typed,
        // the remaining count is 115 - 120 = -5, so the label reads "Image + 120" in red; without
        // an image the same text leaves 140 - 120 = 20 and stays white.
        public void afterTextChanged(Editable editable) {
            int characterCount = mMessageText.getText().length();

            if (mHasAttachment) {
                mCharactersRemaining = 115 - characterCount;
            } else {
                mCharactersRemaining = 140 - characterCount;
            }
            if (mHasAttachment) {
                mCharacterCountText.setText("Image + " + characterCount);
            } else {
                mCharacterCountText.setText("" + characterCount);
            }
            if (mCharactersRemaining < 0) {
                mCharacterCountText.setTextColor(Color.RED);
            } else {
                mCharacterCountText.setTextColor(Color.WHITE);
            }
        }
    };

    /**
     * Handle a click on the background area. This is treated as a click on the
     * Cancel button; i.e., we cancel.
     * 
     * @param view
     *            The view that was clicked (ignored)
     */
    public void cancel(View view) {
        // Logs the cancel event before taking the normal back path, so the keyboard is hidden and
        // the exit animation plays.
        BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_POST_CLOSED_VIA_CANCEL);
        onBackPressed();
    }

    /**
     * Handle taps on the background of this dialog: close keyboard and close
     * dialog.
     */
    public void onBackPressed() {
        // The soft keyboard is hidden using the message box's window token before the activity
        // finishes, so it does not linger over the screen underneath.
        EditText messageBox = ((EditText) findViewById(R.id.message_text));
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(messageBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.onBackPressed();
        finish();
        // Must come straight after finish() so the slide-down exit animation replaces the default
        // transition.
        overridePendingTransition(R.anim.hold_still, R.anim.slide_down_out);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results from the Facebook login flow arrive here and are handed to FacebookUtils, which
        // finishes the login that loginFacebook started.
        FacebookUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookUtils.getInstance().onCreate(this);

        mApp = (BeloApplication) getApplication();

        setIsLoggedInTwitter(TwitterUtils.isLoggedIn(this));
        // Both setters also write the login state back to preferences, so the stored flags match
        // what the helpers report right now.
        setIsLoggedInFacebook(FacebookUtils.getInstance().isLoggedIn());

        Intent intent = getIntent();
        // The path from the launching intent wins; the saved preference is used only when the
        // extra is absent.
        mImageFilePath = intent.getExtras().getString(IMAGE_FILEPATH_EXTRA_KEY);
        if (mImageFilePath == null) {
            mImageFilePath = mApp.getPreferences().getStringPref(BeloPreferences.PREF_KEY_PHOTO_FILE_PATH, null);
        }

        // The user's last toggle choices are restored, defaulting to posting on both networks the
        // first time.
        mPostFacebook = mApp.getPreferences().getBooleanPref(BeloPreferences.PREF_KEY_PHOTO_FACEBOOK_SELECTED, true);
        mPostTwitter = mApp.getPreferences().getBooleanPref(BeloPreferences.PREF_KEY_PHOTO_TWITTER_SELECTED, true);

        setContentView(R.layout.make_a_post);
        // A one-shot pre-draw listener is used because the preview's width and height are zero
        // until layout has run, and drawUserImage needs them to choose a sample size. Removing the
        // listener first makes it fire once, and returning true lets that frame draw.
        mRootView = findViewById(R.id.sv_root);

        mPostButton = (Button) findViewById(R.id.post_photo_button);

        previewImageView = ((ImageView) findViewById(R.id.photo_preview));
        ViewTreeObserver vto = previewImageView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                previewImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                drawUserImage();
                return true;
            }
        });

        mMessageText = (EditText) findViewById(R.id.message_text);
        mMessageText.addTextChangedListener(textWatcher);

        mCharacterCountText = ((TextView) findViewById(R.id.character_count_text));
        // When this runs, drawUserImage has not yet run, because it only runs from the pre-draw
        // listener above. mHasAttachment is therefore still false here, and the label starts as
        // "0".
        if (mHasAttachment) {
            mCharacterCountText.setText("Image + 0");
        } else {
            mCharacterCountText.setText("0");
        }

        FeedManager fm = mApp.getFeedManager();
        UserLocationEntry home = null;
        // The first saved user location is treated as home. Its location data supplies the station
        // id, which updatePostButton's caller needs before it will show the cell journalism
        // extras.
        if (!fm.getUserLocations().isEmpty()) {
            home = fm.getUserLocations().get(0);
            if (home != null) {
                mStationId = ((DBLocationData) fm.getModelFeed(home.getZipcodeRowid(), TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA))
                        .getAttribute(DBLocationData.KEY_ATTR_STATION);
            }
        }

        // Get Cell Journalist button
        mCellJournalismExtraView = findViewById(R.id.cell_journalism_extras);
        mCJName = ((EditText) findViewById(R.id.cell_journalism_name));
        mCJEmail = ((EditText) findViewById(R.id.cell_journalism_email));

        BitmapDrawable stationImage = BrandingUtils.getStationImage(mApp, 200, 60);

        mCJButton = ((CompoundButton) findViewById(R.id.cj_station_button));
        // Without a station image the whole cell journalism option is hidden and turned off, so
        // postPhoto never starts a station upload.
        if (stationImage == null) {
            mCJName.setVisibility(View.GONE);
            mCJEmail.setVisibility(View.GONE);
            mPostCellJournalist = false;
            findViewById(R.id.cj_station_button).setVisibility(View.GONE);
            mCellJournalismExtraView.setVisibility(View.GONE);
        } else {
            mPostCellJournalist = true;

            // setBackground exists only from Jelly Bean on, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mCJButton.setBackgroundDrawable(stationImage);
            } else {
                mCJButton.setBackground(stationImage);
            }

            mCJButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setPostStation(isChecked);
                    updateShareButtonsState();
                }
            });
            
            // If the current location is the home location, check the cell journalism button
            if (mApp.m_MainActivity.getCurrentLocation() == home) {
                mCJButton.setChecked(true);
            }
        }

        // Get Twitter button
        CompoundButton twitterButton = ((CompoundButton) findViewById(R.id.twitter_button));
        twitterButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPostTwitter(isChecked);

                if (mPostTwitter && !mIsLoggedInTwitter) {
                    buttonView.setChecked(false);
                    loginTwitter();
                }

                updateShareButtonsState();
            }
        });

        // Get Facebook button
        CompoundButton facebookButton = ((CompoundButton) findViewById(R.id.facebook_button));
        facebookButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPostFacebook(isChecked);

                if (mPostFacebook && !mIsLoggedInFacebook) {
                    buttonView.setChecked(false);
                    loginFacebook();
                }

                updateShareButtonsState();
            }
        });

        // Brings the toggles, the character count and the Post button in line with the restored
        // preferences and login state.
        updateShareButtonsState();
    }

    /**
     * When a path is set, this marks the post as having an attachment and decodes the photo off
     * the UI thread. The bitmap is scaled down to roughly the preview size and then shown with its
     * EXIF rotation. It always returns false, and nothing here reads the result.
     */
    private boolean drawUserImage() {

        if (mImageFilePath != null) {
            mHasAttachment = true;

            // Get the dimensions of the View
            final int targetW = previewImageView.getWidth();
            final int targetH = previewImageView.getHeight();

            new AsyncTask<Void,Void,UserImage>() {

                @Override
                protected UserImage doInBackground(Void... unused) {

                    // Get the dimensions of the bitmap
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // The first decode, with inJustDecodeBounds, reads only the image dimensions
                    // and allocates no pixels.
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mImageFilePath, bmOptions);
                    int photoW = bmOptions.outWidth;
                    int photoH = bmOptions.outHeight;

                    // Determine how much to scale down the image
                    int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

                    // Decode the image file into a Bitmap sized to fill the view
                    bmOptions.inJustDecodeBounds = false;
                    bmOptions.inSampleSize = scaleFactor;
                    bmOptions.inPurgeable = true;

                    ExifInterface exif;
                    try {
                        exif = new ExifInterface(mImageFilePath);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        // If the EXIF data cannot be read, the task returns null and onPostExecute
                        // leaves the preview empty.
                        return null;
                    }
                    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int imageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    int imageLength = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    Debug.Log.d(TAG, "exifOrientation: " + exifOrientation + ", imageWidth: " + ", imageLength: " + imageLength);

                    Matrix matrix = new Matrix();
                    float rotation = 0.0f;
                    // The EXIF orientation becomes the angle for ImageView.setRotation. ROTATE_270
                    // is expressed as -90, which gives the same turn, and any other value leaves
                    // the image unrotated.
                    switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90.0f;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180.0f;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = -90.0f;
                        break;
                    }

                    Bitmap bitmap = BitmapFactory.decodeFile(mImageFilePath, bmOptions);
                    return new UserImage(bitmap, rotation);
                }

                /**
                 * Display the selected, and resized, bitmap with its rotation.
                 */
                @Override
                protected void onPostExecute(UserImage userImage) {
                    super.onPostExecute(userImage);
                    if (userImage == null) {
                        return;
                    }
                    previewImageView.setImageBitmap(userImage.bitmap);
                    previewImageView.setRotation(userImage.rotation);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        }
        // Because the task runs on the thread pool, this returns before the image is decoded.
        return false;
    }

    /**
     * Record the Twitter login state and flush it back to persistent store.
     * 
     * @param isLoggedInTwitter
     *            true if logged in to Twitter
     */
    private void setIsLoggedInTwitter(boolean isLoggedInTwitter) {
        mIsLoggedInTwitter = isLoggedInTwitter;
        // The state is kept in the field and also in preferences, so other screens reading the
        // pref see the latest state.
        mApp.getPreferences().putBooleanPref(BeloPreferences.PREF_KEY_IS_LOGGED_IN_TWITTER, isLoggedInTwitter);
    }

    private void setPostStation(boolean postStation) {
        mPostCellJournalist = postStation;
    }

    /**
     * Record the status of the Post Twitter button and persist it.
     * 
     * @param postTwitter
     *            If true, we will try to post to Twitter
     */
    private void setPostTwitter(boolean postTwitter) {
        mPostTwitter = postTwitter;
        mApp.getPreferences().putBooleanPref(BeloPreferences.PREF_KEY_PHOTO_TWITTER_SELECTED, postTwitter);
    }

    /**
     * Prompt the user to log in to Twitter.
     */
    private void loginTwitter() {
        // The choice is set back to true because the toggle listener has just cleared it by
        // unchecking the button. When login completes, the callback rereads the state and
        // refreshes the buttons; the toggle is checked only if login succeeded.
        setPostTwitter(true);
        TwitterUtils.logIn(this, new Runnable() {
            public void run() {
                boolean isLoggedInTwitter = TwitterUtils.isLoggedIn(PostPhotoActivity.this);
                setIsLoggedInTwitter(isLoggedInTwitter);
                updateShareButtonsState();
            }
        });
    }

    /**
     * Record the status of the Post Facebook button and persist it.
     * 
     * @param postFacebook
     *            If true, we will try to post to Facebook
     */
    private void setPostFacebook(boolean postFacebook) {
        mPostFacebook = postFacebook;
        mApp.getPreferences().putBooleanPref(BeloPreferences.PREF_KEY_PHOTO_FACEBOOK_SELECTED, postFacebook);
    }

    /**
     * Prompt the user to log in to Facebook.
     */
    private void loginFacebook() {
        setPostFacebook(true);
        // The outcome comes back through onActivityResult, which hands it to FacebookUtils.
        FacebookUtils.getInstance().logIn();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_post_photo, menu);
        return true;
    }

    /**
     * When this activity is destroyed, we dismiss any extant / pending dialog.
     * 
     * @see android.app.Activity#onDestroy()
     */
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a progress or error dialog from outliving its window when the
        // activity is destroyed mid-post.
        dismissDialog();
    }

    private void dismissDialog() {
        if (null != mDialog) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BeloAnalytics.setCurrentScreenView(null);
    }

    /**
     * Runs on the UI thread after every worker has reported. After a failure the screen stays open
     * and the buttons are refreshed, which shows Twitter switched off if its post failed.
     * Otherwise the activity finishes.
     */
    private void onPostingCompleted() {
        dismissDialog();
        if (mAnyPostFailed) {
            updateShareButtonsState();
        } else {
            returnHome();
        }
    }

    private void returnHome() {
        finish();
    }

    /**
     * Record the Facebook login state and flush it back to persistent store.
     * 
     * @param isLoggedInFacebook
     *            true if logged in to Facebook
     */
    private void setIsLoggedInFacebook(boolean isLoggedInFacebook) {
        mIsLoggedInFacebook = isLoggedInFacebook;
        mApp.getPreferences().putBooleanPref(BeloPreferences.PREF_KEY_IS_LOGGED_IN_FACEBOOK, isLoggedInFacebook);
    }

    /**
     * Update the station, Twitter and Facebook buttons, the character count
     * visibility and the Post button from the current selection and login
     * state.
     */
    private void updateShareButtonsState() {

        View shareStationView = mCellJournalismExtraView;
        if ((mStationId != null) && mPostCellJournalist) {
            shareStationView.setVisibility(View.VISIBLE);
            mCJButton.getBackground().clearColorFilter();
        } else {
            shareStationView.setVisibility(View.INVISIBLE);
            mCJButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        
        CompoundButton facebookButton = ((CompoundButton) findViewById(R.id.facebook_button));
        facebookButton.setChecked(mPostFacebook && mIsLoggedInFacebook);

        CompoundButton twitterButton = ((CompoundButton) findViewById(R.id.twitter_button));
        twitterButton.setChecked(mPostTwitter && mIsLoggedInTwitter);

        if (mPostTwitter && mIsLoggedInTwitter) {
            mCharacterCountText.setVisibility(View.VISIBLE);
        } else {
            mCharacterCountText.setVisibility(View.INVISIBLE);
        }

        updatePostButton();
    }

    /**
     * Post is enabled if at least one destination is both chosen and usable. For example, with
     * cell journalism off, Facebook chosen but logged out, and Twitter chosen and logged in, the
     * button is enabled by the Twitter term.
     */
    private void updatePostButton() {
        mPostButton.setEnabled(mPostCellJournalist || (mPostTwitter && mIsLoggedInTwitter)
                || (mPostFacebook && mIsLoggedInFacebook) || (mPostWC && mIsLoggedIntoWC));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The bitmap is recycled only when the activity is really finishing, not on a plain stop,
        // because a stopped activity can come back and show the same preview. Clearing the image
        // afterwards keeps the ImageView from drawing a recycled bitmap.
        if (isFinishing()) {
            ImageView imageView = ((ImageView) findViewById(R.id.photo_preview));
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) imageView.getDrawable());
            if ((null != bitmapDrawable) && (null != bitmapDrawable.getBitmap())) {
                bitmapDrawable.getBitmap().recycle();
                imageView.setImageBitmap(null);
            }
        }
    }

    private View mRootView;

    /**
     * OnClick handler for the Post Photo button. First, hide the keyboard and
     * put up a progress dialog. Execute all post-to-social-media activities in
     * parallel, with a latch to determine when they are all complete, then
     * dismiss the dialog. If there were no errors, we return to the main view.
     * If not, we stay here, with the dialog dismissed, and the controls are
     * updated to reflect the errors.
     * 
     * @param button
     *            The Post Photo button, which we disable until all the service
     *            posts are complete.
     */
    public void postPhoto(View button) {
        // The button stays disabled until a validation dialog's OK calls updatePostButton, or the
        // posting round ends and onPostingCompleted refreshes the buttons.
        button.setEnabled(false);
        final EditText messageBox = ((EditText) findViewById(R.id.message_text));
        // Three checks run in order, and the first failure shows a non-cancelable dialog and
        // stops: the message is empty, the message is too long while Twitter is selected and
        // logged in, or the cell journalist name or email is invalid.
        if (TextViewUtils.editTextIsEmpty(messageBox)) {

            mDialog = new android.app.AlertDialog.Builder(PostPhotoActivity.this).setTitle(R.string.description)
                    .setMessage(R.string.post_error_no_message).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dismissDialog();
                            updatePostButton();
                        }
                    }).show();
            return;
        }

        if ((mPostTwitter) && (TwitterUtils.isLoggedIn(this)) && (mCharactersRemaining < 0)) {

            mDialog = new AlertDialog.Builder(PostPhotoActivity.this).setMessage(R.string.twitter_post_length_error)
                    .setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dismissDialog();
                            updatePostButton();
                        }
                    }).show();
            return;
        }

        if (mPostCellJournalist) {
            if (!validateCellJournalistCanPost()) {

                mDialog = new AlertDialog.Builder(PostPhotoActivity.this).setMessage(R.string.cell_journalism_error)
                        .setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismissDialog();
                                updatePostButton();
                            }
                        }).show();
                return;
            }
        }

        final String postMessage = messageBox.getText().toString();

        // An indeterminate progress dialog is kept in mDialog, so onPostingCompleted or onDestroy
        // can dismiss it.
        mDialog = ProgressDialog.show(this, getText(R.string.spinner_title), null, true);

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(messageBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        List<Runnable> threads = new LinkedList<Runnable>();

        if (mPostCellJournalist) {
            // The name and email are read here on the UI thread; the worker thread gets only the
            // captured strings.
            final String name = mCJName.getText().toString();
            final String email = mCJEmail.getText().toString();
            threads.add(new Runnable() {
                public void run() {
                    postCJ(postMessage, name, email);
                }
            });
        }

        // Login is checked live through the helpers rather than the cached flags, so a service
        // that logged out since the last refresh is skipped.
        if ((mPostFacebook) && (FacebookUtils.getInstance().isLoggedIn())) {
            threads.add(new Runnable() {
                public void run() {
                    postFacebook(postMessage);
                }
            });
        }

        if ((mPostTwitter) && (TwitterUtils.isLoggedIn(this))) {
            threads.add(new Runnable() {
                public void run() {
                    postTwitter(postMessage);
                }
            });
        }

        // The latch count equals the number of workers, and each worker must reach photoPosted to
        // release its count. With no workers, the count is 0 and the wait below returns at once.
        mAnyPostFailed = false;
        mLatch = new CountDownLatch(threads.size());
        for (Runnable r : threads) {
            new Thread(r).start();
        }

        // AsyncTask to do the latch-wait call which cannot be called on UI
        // thread
        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                while (true) {
                    try {
                        mLatch.await();
                    } catch (InterruptedException ie) {
                        Debug.Log.i(TAG, "waiting for latch was interrupted", ie);
                        continue;
                    }

                    break;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // Runs on the UI thread, so onPostingCompleted may touch views and dialogs
                // directly.
                mLatch = null;
                onPostingCompleted();
            }
        }.execute();
    }

    private boolean validateCellJournalistCanPost() {
        if (!TextViewUtils.editTextIsEmpty(mCJName) && !TextViewUtils.editTextIsEmpty(mCJEmail)) {
            boolean isValidEmail = Patterns.EMAIL_ADDRESS.matcher(mCJEmail.getText()).matches();
            if (isValidEmail) {
                return true;
            }
        }
        return false;
    }

    /**
     * Post the photo to the station, if possible. If there is a problem,
     * synchronously call photoPosted with the error message text.
     * 
     * @param postMessage
     *            The message entered in the text box
     * @param name
     *            Photographer's name
     * @param email
     *            Photographer's email address
     */
    private void postCJ(String postMessage, String name, String email) {
        @SuppressWarnings("deprecation")
        BeloPreferences prefs = BeloApplication.applicationReference.getPreferences();
        String pid = prefs.getStringPref(BeloPreferences.PREF_KEY_PID, "");
        Integer cid = 0;
        try {
            cid = Integer.valueOf(Integer.parseInt(prefs.getStringPref(BeloPreferences.PREF_KEY_CID, "")));
        } catch (Exception e) {
        }
       // Runs on a worker thread and blocks until the helper returns. Its boolean result becomes
       // either no error or a fixed message, and photoPosted releases this worker's latch count
       // either way.
       boolean posted = CellJournalistHelper.postImage(mImageFilePath, mStationId, postMessage, name, email,
                Collections.<String> emptyList());

        photoPosted(posted ? null : "Unable to post to home station.");
    }

    /**
     * Post the photo to Facebook.
     */
    private void postFacebook(String postMessage) {

        BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_POST_FACEBOOK_LOGO_TAPPED);
        final File file = new java.io.File(mImageFilePath);
        file.setReadOnly();

        // Now data to post
        Bitmap bitmapToSend = BitmapFactory.decodeFile(mImageFilePath);

        // The photo is decoded at full size from the file and sent as a single-photo share, with
        // the message as its caption.
        SharePhoto sharePhoto = new SharePhoto.Builder().setCaption(postMessage).setBitmap(bitmapToSend).build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();

        ShareApi.share(sharePhotoContent, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Success and error both report through photoPosted, which releases the latch
                // count for this Facebook post.
                photoPosted(null);
            }

            @Override
            public void onCancel() {
                // We'll mark errors but not cancels.
            }

            @Override
            public void onError(FacebookException error) {
                mAnyPostFailed = true;
                photoPosted("Unable to post image to Facebook: " + error.getLocalizedMessage());
            }
        });
        if (bitmapToSend != null) {
            bitmapToSend.recycle();
        }
    }

    /**
     * Synchronously post to Twitter.
     */
    private void postTwitter(String postMessage) {
        BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_POST_TWITTER_LOGO_TAPPED);
        // The stored access token is set on the shared Twitter instance before each post, so the
        // update is sent as the current user.
        AccessToken accessToken = TwitterUtils.getToken(this);
        Twitter mTwitter = TwitterUtils.getInstance();
        mTwitter.setOAuthAccessToken(accessToken);
        StatusUpdate status = new StatusUpdate(postMessage);
        try {
            status.setMedia(new File(mImageFilePath));
            mTwitter.updateStatus(status);
            photoPosted(null);
        } catch (TwitterException e) {
            Debug.Log.e(TAG, "Unable to post image to Twitter", e);
            // A failed tweet turns off the saved Twitter choice and logs the user out. The refresh
            // after posting then shows Twitter unchecked, and checking it again starts a new
            // login.
            setPostTwitter(false);
            TwitterUtils.logOut(this);
            photoPosted("Error posting image to Twitter: " + e.getMessage());
        }
    }

    /**
     * Count down the latch and, on failure, show the error message in a
     * toast.
     * 
     * @param errorMessage
     *            If null, the post succeeded; otherwise, it failed for this
     *            reason.
     */
    private void photoPosted(String errorMessage) {
        if (errorMessage != null) {
            mAnyPostFailed = true;
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(PostPhotoActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
        mLatch.countDown();
    }
}
