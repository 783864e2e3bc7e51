/*
 * Wraps one model refresh as a Callable that an executor can run: call() clears the parent model's
 * existing data, then synchronously asks it to update from the stored parameter and returns that
 * result.
 */
package com.zendatro.weathercastermini.feeds;

import com.zendatro.weathercastermini.util.Debug;

import java.util.concurrent.Callable;

public class FeedUpdateCallable implements Callable<IDataMember> {

  public static final String TAG = FeedUpdateCallable.class.getSimpleName();

  private IDataMember mUpdateFeedParam;
  private IDataModelBase mParent;

  public FeedUpdateCallable(IDataMember updateFeedParam, IDataModelBase parent) {
    mUpdateFeedParam = updateFeedParam;
    mParent = parent;
  }

  /**
   * Exceptions from clearAll or updateModelFeed are not caught, so they leave call() and a Future
   * would report them instead of a result.
   */
  @Override
  public IDataMember call() throws Exception {
    Debug.Log.d(TAG, "Beginning FeedUpateCallable for data member:" + mParent.getElementName());

    // Clear any prior data
    mParent.clearAll();

    // Update this model synchronously
    IDataMember result = mParent.updateModelFeed(mUpdateFeedParam);

    Debug.Log.d(TAG, "Completed FeedUpateCallable for data member:" + mParent.getElementName());
    // The value returned is whatever updateModelFeed produced, not necessarily the parameter
    // passed in.
    return result;

  }

}
