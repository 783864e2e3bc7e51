/*
 * Decides, for one parent data model, whether its cached feed is fresh enough to use or whether a
 * new FeedUpdateCallable must run on the application's feed pool. All three public methods use the
 * same freshness rule: the model counts as fresh when it reports itself available and its last
 * update time is later than now minus the allowed age. They also share one FutureTask field, so a
 * run that was submitted and is not yet done is joined rather than duplicated. getCurrentModelFeed
 * blocks for the result, while the two refresh methods only start work and report whether the
 * cache was already fresh.
 */
package com.zendatro.weathercastermini.feeds;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.util.Debug;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class FeedUpdateTask
{
    public static final String TAG = Debug.getTag(FeedUpdateTask.class);
    /**
     * The most recent update run started by any of the three methods; it is null before the first
     * run and after a rejected submission, which makes the next call submit again.
     */
    private FutureTask<IDataMember> mFeedUpdateFuture;
    /**
     * The model whose availability and timestamps are checked, and which is passed into each
     * FeedUpdateCallable.
     */
    private IDataModelBase mParentDataModel;

    /* ******************************************************************************************* */
    public FeedUpdateTask(IDataModelBase pModel)
    {
        super();
        mParentDataModel = pModel;
    }

    /* ******************************************************************************************* */
    public IDataMember getCurrentModelFeed (IDataMember callableParameter, final long defaultMaxAgeMilliseconds)
    {
        BeloApplication app = BeloApplication.applicationReference;

        // A non-null max age from the model wins over the caller's default, and a null one falls
        // back to it; for example, a model value of 300000 beats a default of 900000.
        final long maxAgeMilliseconds =
            mParentDataModel.getMaxFeedAge() == null ? defaultMaxAgeMilliseconds : mParentDataModel.getMaxFeedAge();

        // Example: with now at 1,000,000 ms and a max age of 600,000 ms, the cutoff is 400,000, so
        // an update at 500,000 counts as fresh.
        final long cutoffTime = System.currentTimeMillis() - maxAgeMilliseconds;

        if (mParentDataModel.isAvailable() && (mParentDataModel.getLastUpdateTime() > cutoffTime))
        {
            debugCacheHit(callableParameter, "getCurrentModelFeed()...");

            return mParentDataModel;
        }

        // A new run starts only when none exists, or when the previous one has finished and the
        // data is older than the cutoff. A run still in progress is joined. A timestamp exactly
        // equal to the cutoff is neither fresh nor stale, so the existing future is reused.
        if (
            (mFeedUpdateFuture == null) ||
            (
                mFeedUpdateFuture.isDone() && (mParentDataModel.getLastUpdateTime() < cutoffTime)
            )
        )
        {
            try
            {
                debugPulling(callableParameter, "getCurrentModelFeed()...");

                FeedUpdateCallable callable = new FeedUpdateCallable(callableParameter, mParentDataModel);

                mFeedUpdateFuture = new FutureTask<IDataMember>(callable);

                app.getFeedPool().submit(mFeedUpdateFuture);
            }
            catch (final RejectedExecutionException e)
            {
                Debug.Log.w(TAG, "FeedUpdateTask.getCurrentModelFeed()...Rejected Execution Exception,");
                Debug.Log.w(TAG, "    Have you been rapidly opening and closing app? ");
                Debug.Log.w(TAG, "    Simply abandoning the request....");
                // Clearing the field lets the next call retry instead of waiting on a future that
                // was never accepted by the pool.
                mFeedUpdateFuture = null;
                return null;
	        }
        }

        try
        {
            // Blocks the calling thread until the run finishes, whether this call started it or an
            // earlier one did; an interrupt or a failure inside the callable is printed and yields
            // null.
            return mFeedUpdateFuture.get();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /* ******************************************************************************************* */
    public boolean refreshModelFeed (IDataMember callableParameter, final long maxAgeMilliseconds)
    {
        BeloApplication app = BeloApplication.applicationReference;

        final long cutoffTime = System.currentTimeMillis() - maxAgeMilliseconds;

        // Same freshness rule as getCurrentModelFeed, but the age comes only from the argument and
        // never from the model's own max feed age.
        if (mParentDataModel.isAvailable() && (mParentDataModel.getLastUpdateTime() > cutoffTime))
        {
            debugCacheHit(callableParameter, "refreshModelFeed()...");

            return true;
        }

        if (
            (mFeedUpdateFuture == null) ||
            (
                mFeedUpdateFuture.isDone() && (mParentDataModel.getLastUpdateTime() < cutoffTime)
            )
        )
        {
            try
            {
                debugPulling(callableParameter, "refreshModelFeed()...");

                FeedUpdateCallable callable = new FeedUpdateCallable(callableParameter, mParentDataModel);

                mFeedUpdateFuture = new FutureTask<IDataMember>(callable);

                app.getFeedPool().submit(mFeedUpdateFuture);
            }
            catch (final RejectedExecutionException e)
            {
                Debug.Log.w(TAG, "FeedUpdateTask.refreshModelFeed()...Rejected Execution Exception,");
                Debug.Log.w(TAG, "    Have you been rapidly opening and closing app? ");
                Debug.Log.w(TAG, "    Simply abandoning the request....");
                mFeedUpdateFuture = null;
	        }
        }

        // False only means the cache was not fresh; it does not say whether a run was submitted,
        // reused or rejected, and nothing here waits for that run.
        return false;
    }

    /* ******************************************************************************************* */
    private void debugCacheHit(IDataMember theParameter, String theFunctionName)
    {
    }

    /* ******************************************************************************************* */
    private void debugPulling(IDataMember theParameter, String theFunctionName)
    {
    }


	/* ******************************************************************************************* */
	public boolean refreshModelFeedDelayed(
	    final IDataMember callableParameter,
	    final long        maxAgeMilliseconds,
	    long              delay,
	    TimeUnit          unit
	)
	{
        BeloApplication app = BeloApplication.applicationReference;

        final long cutoffTime = System.currentTimeMillis() - maxAgeMilliseconds;

        if (mParentDataModel.isAvailable() && (mParentDataModel.getLastUpdateTime() > cutoffTime))
        {
            debugCacheHit(callableParameter, "refreshModelFeed()...");

            return true;
        }

        if (
            (mFeedUpdateFuture == null) ||
            (
                mFeedUpdateFuture.isDone() && (mParentDataModel.getLastUpdateTime() < cutoffTime)
            )
        )
        {
            try
            {
                debugPulling(callableParameter, "refreshModelFeed()...");

                FeedUpdateCallable callable = new FeedUpdateCallable(callableParameter, mParentDataModel);

                mFeedUpdateFuture = new FutureTask<IDataMember>(callable);

                // Unlike refreshModelFeed, the run is scheduled to start after the given delay;
                // until it finishes the pending future is not done, so other calls join it rather
                // than submitting another.
                app.getFeedPool().schedule(mFeedUpdateFuture, delay, unit);
            }
            catch (final RejectedExecutionException e)
            {
                Debug.Log.w(TAG, "FeedUpdateTask.refreshModelFeedDelayed()...Rejected Execution Exception,");
                Debug.Log.w(TAG, "    Have you been rapidly opening and closing app? ");
                Debug.Log.w(TAG, "    Simply abandoning the request....");
                mFeedUpdateFuture = null;
	        }
        }

	    return false;
	}
}
