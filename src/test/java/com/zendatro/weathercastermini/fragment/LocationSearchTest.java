package com.zendatro.weathercastermini.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

/** Search by city or ZIP prefix in the menu and add the picked location. */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest {

    private Host mHost;
    private AutoCompleteTextView mBox;

    @Test
    public void searchByCityAndZipThenAdd() throws Exception {
        mHost = new Host();
        mHost.saveLocation("Dallas", "75201");
        MainActivity main = (MainActivity) mHost.launch(6000);
        main.findViewById(R.id.navigation_layout_menu_button).performClick();
        mBox = main.findViewById(R.id.search_box);

        // A city name, and a city with its state, both find the same entry.
        assertEquals("[Dallas, TX]", type("Dallas").toString());
        assertEquals("[Dallas, TX]", type("Dallas, TX").toString());
        // A ZIP prefix lists every matching code in order.
        assertEquals("[02108, 02109, 02110, 02116]", type("021").toString());

        // An already saved city is shown, not added twice
        type("Dallas, TX");
        pick(0);
        assertEquals(1, main.getLocationsCount());
        assertEquals("Dallas", main.getCurrentLocation().getCityName());

        // A longer prefix narrows the list, here to two codes.
        assertEquals("[02108, 02109]", type("0210").toString());
        pick(0);
        // A ZIP code row is saved under the place's city and state.
        assertEquals("Boston, MA", main.getCurrentLocation().getCityName());
        assertEquals("Boston, MA", ((TextView) main.findViewById(R.id.current_livetile_location_label)).getText());
        List<String> saved = new ArrayList<>();
        for (UserLocationEntry e : LocationTable.getUserLocationPrefs(mHost.mApp)) {
            saved.add(e.getCityName());
        }
        // The new location is added after the saved ones.
        assertEquals("[Dallas, Boston, MA]", saved.toString());
        mHost.stop();
    }

    /** Types the text into the search box and gives the titles the drop-down offers. */
    private List<String> type(String text) {
        mBox.setText(text);
        // The wait gives the filter time to update the adapter.
        mHost.settle(300);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < mBox.getAdapter().getCount(); i++) {
            // Views are built straight from the adapter, so the titles can be read without the
            // popup.
            titles.add(((TextView) mBox.getAdapter().getView(i, null, null)).getText().toString());
        }
        return titles;
    }

    /** Taps a row of the drop-down (shown here by hand: under Robolectric it does not pop up by itself). */
    private void pick(int position) {
        mBox.showDropDown();
        mHost.settle(100);
        ListView list = shadowOf(mHost.mApp).getLatestListPopupWindow().getListView();
        list.performItemClick(list.getChildAt(position), position, 0);
        mHost.settle(3000);
    }
}
