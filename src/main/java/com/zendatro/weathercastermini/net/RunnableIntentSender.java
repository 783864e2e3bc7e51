package com.zendatro.weathercastermini.net;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends an intent when run: as a local broadcast or by starting its service.
 */
public class RunnableIntentSender implements Runnable {

    public enum IntentTarget { BROADCAST, SERVICE }

    private final Context mContext;
    private final Intent mIntent;
    private final IntentTarget mTarget;

    public RunnableIntentSender(Context context, Intent intent, IntentTarget target) {
        mContext = context;
        mIntent = intent;
        mTarget = target;
    }

    /** Schedules this sender to run once on the pool after the delay. */
    public void selfSubmitDelayed(ScheduledThreadPoolExecutor pool, long delay, TimeUnit unit) {
        pool.schedule(this, delay, unit);
    }

    @Override
    public void run() {
        if (IntentTarget.BROADCAST == mTarget) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
        } else {
            mContext.startService(mIntent);
        }
    }
}
