package com.zendatro.weathercastermini.fragment.livetile;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;

import java.util.ArrayList;
import java.util.List;

/** What the tile tests share: the tiles in the main screen's slots, expanding one. */
public final class Tiles {

    private Tiles() {}

    /** The tiles attached to the main screen's slots, top down. */
    public static List<Fragment> shown(Activity main) {
        List<Fragment> tiles = new ArrayList<Fragment>();
        // This assumes the slot ids from 0 to 30 are consecutive ints in R.id. Any other id
        // between them is looked up too.
        for (int slot = R.id.location_fragment_0; slot <= R.id.location_fragment_30; slot++) {
            // main must be a FragmentActivity, or this cast throws.
            Fragment tile = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(slot);
            if (tile != null) {
                tiles.add(tile);
            }
        }
        return tiles;
    }

    /** The first shown tile of the given type, once it has loaded. */
    public static <T extends LiveTileFragment> T loaded(Host host, Activity main, Class<T> type) {
        // first is called twice because the tile may not be attached yet. The wait lasts at most
        // 90 s.
        host.settleUntil(() -> first(main, type) != null && first(main, type).mLoadStatus == LiveTileFragment.LoadStatus.Completed, 90000);
        return first(main, type);
    }

    private static <T> T first(Activity main, Class<T> type) {
        for (Fragment tile : shown(main)) {
            if (type.isInstance(tile)) {
                return type.cast(tile);
            }
        }
        return null;
    }

    /** Taps the tile as a user would and gives the screen that opens. */
    public static Activity expand(Host host, LiveTileFragment tile) {
        Activity main = tile.getActivity();
        host.settle(200);
        tile.getView().performClick();
        // Waits until another activity is on top, then gives it 1000 ms more to load.
        host.settleUntil(() -> host.top().get() != main, 90000);
        host.settle(1000);
        return host.top().get();
    }

    /** The texts of the given views, joined by spaces. */
    public static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Each id must name a TextView under root. An id that is not found gives a
            // NullPointerException.
            s.append(s.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return s.toString();
    }
}
