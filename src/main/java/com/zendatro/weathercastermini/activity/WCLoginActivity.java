/*
 * Sign-in screen that sends the typed username and password to WCUtils.logIn on a background task
 * and reports the outcome to the calling activity. A successful login returns RESULT_OK; a failed
 * one or the close action returns RESULT_CANCELED, and both finish the screen. done starts the
 * task, which shows a spinner, and can be triggered by the Done key on the password keyboard.
 * onDestroy cancels a pending task so its result is not delivered.
 */
package com.zendatro.weathercastermini.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.FacebookUtils;
import com.zendatro.weathercastermini.util.WCUtils;

/**
 * Weather Caster Log In activity.
 */
public class WCLoginActivity extends Activity {

    private static final String TAG = Debug.getTag(WCLoginActivity.class);

    private EditText mUsername;
    private EditText mPassword;
    private AsyncTask<String, Void, Boolean> mLoginTask;

    public void close(View view) {
        // The caller receives the same code as a failed login.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void loginWithFacebook(View view) {
        if (!FacebookUtils.getInstance().isLoggedIn()) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wc_login);

        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        ((TextView) titleBar.findViewById(R.id.title)).setText(R.string.sign_in);
        ((Button) titleBar.findViewById(R.id.close_button)).setText(R.string.cancel);
        // The title bar reuses a shared layout, so its text is set here and the Done button is
        // made visible.
        titleBar.findViewById(R.id.done_button).setVisibility(View.VISIBLE);

        TextView.OnEditorActionListener keyboardCloser = new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME Done action is handled; returning false for other actions leaves
                // them to the default handling.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    closeKeyboard(v);
                    done(v);
                    handled = true;
                }
                return handled;
            }
        };

        mUsername = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.password);
        // Only the password field submits from the keyboard; Done on the username field does
        // nothing special.
        mPassword.setOnEditorActionListener(keyboardCloser);
    }

    private void closeKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void done(View view) {
        // The latest task is kept in mLoginTask so onDestroy can cancel it.
        mLoginTask = new AsyncTask<String, Void, Boolean>() {

            private ProgressDialog mDialog;

            @Override
            protected void onPreExecute() {
                mDialog = ProgressDialog.show(WCLoginActivity.this, getText(R.string.spinner_title), null, true);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                // params[0] is the username and params[1] the password, in the order passed to
                // execute.
                return WCUtils.logIn(WCLoginActivity.this, params[0], params[1]);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (!isCancelled()) {
                    mDialog.dismiss();
                    mDialog = null;
                    // false maps to RESULT_CANCELED, the same code the close button sends.
                    setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                    finish();
                }
            }

        }.execute(mUsername.getText().toString(), mPassword.getText().toString());
    }

    @Override
    protected void onDestroy() {
        if (mLoginTask != null) {
            // cancel(true) may interrupt the running login, and a cancelled task does not run
            // onPostExecute.
            mLoginTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wc_login, menu);
        return true;
    }
}
