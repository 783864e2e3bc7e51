package com.zendatro.weathercastermini;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zendatro.weathercastermini.db.LocationTable;
import com.zendatro.weathercastermini.db.UserLocationEntry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.AwsServer;
import server.FeedServer;

/**
 * Does the phone's part under Robolectric: the feed replacement as the proxy, the services that the app starts,
 * each activity that it starts handed on, and the main looper and the background work let run.
 */
public class Host {

    public final FeedServer mServer;
    /** The Cognito and SNS stand-in: keeps the push endpoints and subscriptions the app makes. */
    public final AwsServer mAws = new AwsServer();
    public final BeloApplication mApp;
    public final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    /**
     * Keyed by class name: a service is created once per Host, and later starts reuse that
     * instance.
     */
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();

    public Host() throws Exception {
        // The app's singletons outlive a test in Robolectric's sandbox: each test starts them anew.
        for (String f : new String[] {"db.DatabaseHelper.mInstance", "db.FeedManager.mInstance", "db.LocationTable.DATA_SET",
                "util.BeloPreferences.mInstance", "util.BeloProperties.mInstance"}) {
            // Splits e.g. "db.DatabaseHelper.mInstance" at its last dot into the class
            // db.DatabaseHelper of this package and the static field mInstance. A renamed field
            // throws NoSuchFieldException.
            java.lang.reflect.Field field = Class.forName(getClass().getPackage().getName() + "."
                    + f.substring(0, f.lastIndexOf('.'))).getDeclaredField(f.substring(f.lastIndexOf('.') + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        // Port 0 lets the server choose a free port, which the proxy properties then use.
        mServer = FeedServer.start(0);
        mServer.register("cognito-identity.us-east-1.amazonaws.com", mAws);
        mServer.register("sns.us-west-2.amazonaws.com", mAws);
        // Sends the app's HTTP and HTTPS requests through the local server as a proxy, where the
        // hosts registered on it answer. These are JVM-wide properties and remain after stop().
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "localhost");
            System.setProperty(scheme + ".proxyPort", String.valueOf(mServer.port()));
        }
        mApp = (BeloApplication) RuntimeEnvironment.getApplication();
    }

    /** The phone's e-mail app, which takes what the app sends. */
    public static class MailApp extends Activity {}

    /** Installs the phone's e-mail app. */
    public void installMailApp() throws Exception {
        ComponentName mailApp = new ComponentName(mApp, MailApp.class);
        android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(mailApp, send);
    }

    /** Saves a location from the bundled ZIP rows, as the menu's add does. */
    public long saveLocation(String title, String zip) {
        android.database.Cursor c = mApp.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT rowid FROM zipcode WHERE zip=?", new String[] {zip});
        // A ZIP missing from the zipcode table leaves the cursor empty, and getLong(0) then
        // throws.
        c.moveToFirst();
        UserLocationEntry entry = new UserLocationEntry(title, c.getLong(0));
        c.close();
        return LocationTable.insertUserLocationEntry(mApp, entry);
    }

    /** Starts the app as the launcher does, and lets it run for the given time. */
    public Activity launch(long ms) {
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        start(launcher);
        return settle(ms);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            ComponentName cn = intent.resolveActivity(mApp.getPackageManager());
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            // The current top is paused before the new activity is set up, matching Android's
            // order.
            if (!mActivities.isEmpty()) {
                top().pause();
            }
            // setup() runs create, start, post-create, resume and visible.
            ActivityController<? extends Activity> ac = Robolectric.buildActivity(cls, intent).setup();
            mActivities.add(ac);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public ActivityController<? extends Activity> top() {
        return mActivities.get(mActivities.size() - 1);
    }

    /** Runs the main looper, started services and started activities until the time is up; gives the top activity. */
    public Activity settle(long ms) {
        // Real time bounds the loop. Each turn advances the main looper clock by 50 ms, however
        // long the turn takes in real time. The 20 ms sleep gives background threads time to run.
        long end = System.currentTimeMillis() + ms;
        ShadowApplication app = shadowOf(mApp);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Intent i;
            while ((i = app.getNextStartedService()) != null) {
                runService(i);
            }
            while ((i = app.getNextStartedActivity()) != null) {
                start(i);
            }
            // Walks from the top down so a removal does not shift entries not yet visited. Only
            // when the removed one was the top (n equals the new size) is the one below resumed.
            for (int n = mActivities.size() - 1; n >= 0; n--) {
                ActivityController<? extends Activity> ac = mActivities.get(n);
                if (ac.get().isFinishing()) {
                    mActivities.remove(n);
                    ac.pause().stop().destroy();
                    if (n == mActivities.size() && n > 0) {
                        top().resume();
                    }
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        // A last idle runs work due now, so settle(0) still drains posted tasks. Returns null once
        // every activity has finished.
        shadowOf(Looper.getMainLooper()).idle();
        return mActivities.isEmpty() ? null : top().get();
    }

    /** Runs as settle does until done holds or the time is up (a loaded machine starts the app slowly). */
    public Activity settleUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        // done is checked between 100 ms settles, so the wait can run past ms by up to one settle.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(100);
        }
        return settle(0);
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        // Needs an explicit component: an implicit service intent has none, and this throws.
        String cls = intent.getComponent().getClassName();
        ServiceController<? extends Service> sc = mServices.get(cls);
        try {
            if (sc == null) {
                sc = Robolectric.buildService((Class<? extends Service>) Class.forName(cls), intent).create();
                mServices.put(cls, sc);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Every start passes flags 0 and start id 1. onCreate runs only on the first start for a
        // class.
        sc.withIntent(intent).startCommand(0, 1);
    }

    public void stop() throws Exception {
        // Only the server stops. The proxy properties and the cleared singletons stay until the
        // next Host.
        mServer.stop();
    }
}
