/*
 * Serves an empty storm list, saves two locations and finds the slot that holds the hurricane tile
 * for the first location; that slot's container must be gone. A drag from x 300 to x 20 moves to
 * the second location, whose tile list puts a web tile in the same slot. That tile must be shown,
 * so the hidden state does not stay with the slot.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.zendatro.weathercastermini.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A feed without storms hides the tropics tile's slot; the next location's tile in that slot still shows. */
@RunWith(RobolectricTestRunner.class)
public class HurricaneNoStormsTest {

    @Test
    public void slotHiddenWithoutStormsThenShownForNextLocation() throws Exception {
        Host host = new Host();
        // Only paths containing tropical_systems get the empty storms document; the handler
        // returns null for the rest.
        host.mServer.register("weather.wdtinc.com", r -> r.path().contains("tropical_systems") ? "<storms></storms>" : null);
        host.saveLocation("Dallas", "75201");
        host.saveLocation("Boston", "02108");
        FragmentActivity main = (FragmentActivity) host.launch(8000);
        int slot = 0;
        // Counts up from slot 0 and stops only at a slot whose fragment is the hurricane tile.
        while (!(main.getSupportFragmentManager().findFragmentById(slotId(main, slot)) instanceof HurricaneLiveTile)) {
            slot++;
        }
        // The visibility checked is that of the slot's container view, found by id, not of the
        // fragment's own view.
        assertEquals(View.GONE, main.findViewById(slotId(main, slot)).getVisibility());

        // Swipe to Boston, whose list puts another tile in that slot.
        long t = SystemClock.uptimeMillis();
        // A 280-pixel leftward drag over 200 ms, dispatched straight to the activity, acts as the
        // swipe to the next location.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 20, 300, 0));
        host.settle(8000);
        Fragment next = main.getSupportFragmentManager().findFragmentById(slotId(main, slot));
        assertTrue(next instanceof WebLiveTile);
        assertTrue(next.getView().isShown());
        host.stop();
    }

    /**
     * getIdentifier returns 0 when no id of that name exists.
     */
    private static int slotId(FragmentActivity main, int slot) {
        return main.getResources().getIdentifier("location_fragment_" + slot, "id", main.getPackageName());
    }
}
