/*
 * Runs the menu's saved-location list through a full edit session on two saved cities and checks
 * the database after each change. Rows are reached by list position, so each step depends on the
 * order the step before left behind. Boston is row 2, then row 1 after the drag, which leaves
 * Dallas at row 2 for the delete. The static drag helper is also used by LocationRowsTest.
 */
package com.zendatro.weathercastermini.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.MainActivity;
import com.zendatro.weathercastermini.db.LocationTable;
import com.zendatro.weathercastermini.db.UserLocationEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.FeedServer;

/** The saved list in the menu: select, drag to a new home, two-tap delete, delete and add again; all saved. */
@RunWith(RobolectricTestRunner.class)
public class LocationListEditTest {

    private Host mHost;
    private ListView mList;

    @Test
    public void selectReorderDeleteAndAddAgain() throws Exception {
        mHost = new Host();
        mHost.saveLocation("Dallas", "75201");
        mHost.saveLocation("Boston", "02108");
        MainActivity main = (MainActivity) mHost.launch(6000);
        View menuButton = main.findViewById(R.id.navigation_layout_menu_button);
        menuButton.performClick();
        mList = main.findViewById(R.id.locations_list);

        row(2).findViewById(R.id.clickable).performClick();
        mHost.settle(2000);
        assertEquals("Boston", main.getCurrentLocation().getCityName());
        assertEquals("Boston", ((TextView) main.findViewById(R.id.current_livetile_location_label)).getText());

        menuButton.performClick();
        mHost.settle(600);
        // After the drag, the stored station name must be Boston's. A request for Boston's logo
        // must also appear among those the feed server recorded.
        drag(mList, row(2).findViewById(R.id.drag_handle), row(1));
        mHost.settle(3000);
        assertEquals("[Boston, Dallas]", saved());
        assertEquals("WCBOS", mHost.mApp.getPreferences().getStringPref("PREF_KEY_STATION_NAME", null));
        boolean bostonLogo = false;
        for (FeedServer.Request r : mHost.mServer.requests()) {
            bostonLogo |= r.path().equals("/branding/wcbos/logo.png");
        }
        assertTrue(bostonLogo);

        // Two taps delete: the first only arms the row, cancel disarms it
        row(2).findViewById(R.id.x_button).performClick();
        mHost.settle(300);
        row(2).findViewById(R.id.cancel_x_button).performClick();
        mHost.settle(300);
        // Armed again here: the count check below shows that arming alone deletes nothing, and the
        // second tap on the same x button does the delete.
        row(2).findViewById(R.id.x_button).performClick();
        mHost.settle(300);
        assertEquals(2, main.getLocationsCount());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.cancel_x_button).getVisibility());
        row(2).findViewById(R.id.x_button).performClick();
        mHost.settle(1500);
        assertEquals(1, main.getLocationsCount());
        assertEquals("[Boston]", saved());

        AutoCompleteTextView box = main.findViewById(R.id.search_box);
        box.setText("Dallas");
        mHost.settle(300);
        box.showDropDown();
        mHost.settle(100);
        ListView dropDown = shadowOf(mHost.mApp).getLatestListPopupWindow().getListView();
        dropDown.performItemClick(dropDown.getChildAt(0), 0, 0);
        mHost.settle(3000);
        assertEquals(2, main.getLocationsCount());
        // A city added from the search is saved under the drop-down's title, so it reads "Dallas,
        // TX" rather than "Dallas".
        assertEquals("[Boston, Dallas, TX]", saved());
        mHost.stop();
    }

    /**
     * getChildAt counts only the views on screen, so the adapter position is shifted by the first
     * visible one. For example, with position 1 scrolled to the top, row(2) is child 1.
     */
    private View row(int position) {
        return mList.getChildAt(position - mList.getFirstVisiblePosition());
    }

    /** Presses the handle, moves the finger onto the target row and lifts it there. */
    static void drag(ListView listView, View handle, View target) {
        int[] list = new int[2];
        int[] at = new int[2];
        listView.getLocationOnScreen(list);
        handle.getLocationOnScreen(at);
        // Screen coordinates are turned into the list's own by subtracting the list's origin,
        // aiming at the handle's centre. For example, a list at y 100 and a handle at y 300 that
        // is 40 high gives y = 200 + 20 = 220.
        float x = at[0] - list[0] + handle.getWidth() / 2f;
        float y = at[1] - list[1] + handle.getHeight() / 2f;
        // getTop is already relative to the list, so the target row's centre needs no such shift.
        float toY = target.getTop() + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves in two steps, halfway and then onto the target. Each event comes 50 ms
        // after the last and shares the same down time.
        listView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, (y + toY) / 2, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** The saved locations as the app reads them back from its database on its next start. */
    private String saved() {
        List<String> titles = new ArrayList<>();
        for (UserLocationEntry e : LocationTable.getUserLocationPrefs(mHost.mApp)) {
            titles.add(e.getCityName());
        }
        return titles.toString();
    }
}
