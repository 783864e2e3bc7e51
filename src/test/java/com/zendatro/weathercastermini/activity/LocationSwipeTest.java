package com.zendatro.weathercastermini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Swiping the main screen between saved locations: the name, the location dots and the tiles follow. */
@RunWith(RobolectricTestRunner.class)
public class LocationSwipeTest {

    private Host mHost;
    private MainActivity mMain;

    @Test
    public void swipeBetweenSavedLocations() throws Exception {
        mHost = new Host();
        mHost.saveLocation("Dallas", "75201");
        mHost.saveLocation("Boston", "02108");
        mMain = (MainActivity) mHost.launch(6000);
        // The dragged tile follows the finger, less the 25 px before a drag starts
        long down = SystemClock.uptimeMillis();
        // From x 300 to 200 is 100 px. Less the 25 px threshold, the touched tile's left margin is
        // -75.
        mMain.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 300, 0));
        mMain.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, 200, 300, 0));
        assertEquals(-75, ((ViewGroup.MarginLayoutParams) mMain.touchedTile.getView().getLayoutParams()).leftMargin);
        mMain.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, 300, 300, 0));
        // Releasing back at the start point leaves the location unchanged.
        mMain.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, 300, 300, 0));
        mHost.settle(1000);
        assertEquals("Dallas [on, off] Dallas", shown());

        // 250 px left in 100 ms moves on to the next saved location.
        swipe(300, 50, 100);
        assertEquals("Boston [off, on] Boston", shown());

        // A slow drag back, no fling
        swipe(50, 300, 1000);
        // 250 px over 1000 ms: the distance alone carries the move back to Dallas.
        assertEquals("Dallas [on, off] Dallas", shown());

        // Left of home without a GPS location the menu opens; a swipe back closes it
        swipe(50, 300, 100);
        assertFalse(mMain.isMenuHidden());
        swipe(300, 50, 100);
        assertTrue(mMain.isMenuHidden());
        assertEquals("Dallas", mMain.getCurrentLocation().getCityName());

        // Past the last location comes the add-location screen
        swipe(300, 50, 100);
        swipe(300, 50, 100);
        assertNull(mMain.getCurrentLocation());
        assertEquals(View.VISIBLE, mMain.getAddLocationView().getVisibility());
        mHost.stop();
    }

    /** Moves a finger across the screen from x to toX in the given time. */
    private void swipe(float x, float toX, long ms) {
        long down = SystemClock.uptimeMillis();
        mMain.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 300, 0));
        // Ten evenly spaced moves. From 300 to 50 in 100 ms that is 25 px every 10 ms.
        for (int i = 1; i <= 10; i++) {
            mMain.dispatchTouchEvent(MotionEvent.obtain(down, down + ms * i / 10, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 10, 300, 0));
        }
        mMain.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, toX, 300, 0));
        mHost.settle(3000);
        // The screen draws a frame, which carries a started smooth scroll (the menu's) to its end
        View screen = mMain.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the screen must be laid out: createBitmap
        // rejects a zero width or height.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The location name, its dots and the city on the current-conditions tile. */
    private String shown() {
        StringBuilder dots = new StringBuilder();
        ViewGroup count = mMain.findViewById(R.id.main_activity_location_count);
        for (int i = 0; i < count.getChildCount(); i++) {
            // The resource id the dot's drawable was made from. Anything other than
            // image_location_dot_on counts as off.
            int res = shadowOf(((ImageView) count.getChildAt(i)).getDrawable()).getCreatedFromResId();
            dots.append(i > 0 ? ", " : "").append(res == R.drawable.image_location_dot_on ? "on" : "off");
        }
        return ((TextView) mMain.findViewById(R.id.main_activity_location_name)).getText() + " [" + dots + "] "
                + ((TextView) mMain.findViewById(R.id.current_livetile_location_label)).getText();
    }
}
