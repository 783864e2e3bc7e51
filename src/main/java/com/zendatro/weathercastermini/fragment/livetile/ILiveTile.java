/*
 * Declares what a live tile must offer: it can be expanded or collapsed, carries an index and a
 * tag, takes CMS data and a user location, refreshes its feed and cancels its asynchronous tasks.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.content.SharedPreferences;
import android.view.View;

import com.zendatro.weathercastermini.db.UserLocationEntry;
import com.zendatro.weathercastermini.feeds.CMSDataMember;

/**
 * Implementers must also supply onClick and onSharedPreferenceChanged, which come from the two
 * listener interfaces this one extends.
 */
public interface ILiveTile extends View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    public abstract void setExpanded(boolean expand);

    public abstract boolean isExpanded();

    public abstract int getTileIndex();

    public abstract void setTileIndex(int index);

    public abstract void setTileData(CMSDataMember tileData);

    public abstract void setLocation(UserLocationEntry loc);

    public abstract void cancelAsyncTasks();

    public abstract String getTileTag();

    public abstract void refreshFeedData();

    /**
     * Splits a feeds information into its concrete pieces.
     */
    public abstract void extractDataFromFeeds();
}
