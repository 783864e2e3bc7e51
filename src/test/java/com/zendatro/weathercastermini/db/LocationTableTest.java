/*
 * Tests the saved-locations table and the location lookups against the database the app ships
 * with. Each test starts from a new Host and stops it afterwards. The tests cover saving and
 * reading back by ZIP row id, querying after the helper is closed, the upgrade that empties the
 * table, and a save that survives a restart at database version 9. They also cover lookups that
 * match nothing and a loader whose earlier cursor must stay open.
 */
package com.zendatro.weathercastermini.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTableTest {

    private Host mHost;

    /** The app's singletons outlive a test: Host starts them anew. */
    @Before
    public void startAnew() throws Exception {
        mHost = new Host();
    }

    @After
    public void stop() throws Exception {
        mHost.stop();
    }

    @Test
    public void savedLocationsComeBackFromTheBundledDatabase() {
        BeloApplication app = (BeloApplication) RuntimeEnvironment.getApplication();
        // The row id comes back as a string and is parsed, because the saved entry holds the ZIP's
        // row id as a long and not the ZIP itself.
        long bostonRow = Long.parseLong(new LocationHelper(app).getLocationByZipcode("02108").getRowId());
        LocationTable.insertUserLocationEntry(app, new UserLocationEntry("Boston", bostonRow));

        List<UserLocationEntry> saved = LocationTable.getUserLocationPrefs(app);
        assertEquals(1, saved.size());
        assertEquals("Boston", saved.get(0).getCityName());
        // Mapping the stored row id back through the helper proves that the right ZIP row was
        // saved, not only the city name.
        assertEquals("02108", new LocationHelper(app).getLocationByZipcodeRowId(saved.get(0).getZipcodeRowid()).getZipcode());
    }

    @Test
    public void queriesRunAgainAfterTheHelperIsClosed() {
        BeloApplication app = (BeloApplication) RuntimeEnvironment.getApplication();
        app.getDatabaseHelper().close();
        // A closed helper must reopen on the next query. The table is empty here because Host
        // started the app anew.
        assertEquals(0, LocationTable.getUserLocationPrefs(app).size());
    }

    @Test
    public void tableUpgradeStartsEmpty() {
        BeloApplication app = (BeloApplication) RuntimeEnvironment.getApplication();
        LocationTable.insertUserLocationEntry(app, new UserLocationEntry("Boston", 1));
        // Calling the upgrade directly from version 8 to 9 must drop the row inserted just before.
        LocationTable.onUpgrade(app.getDatabaseHelper().getWritableDatabase(), 8, 9);
        assertEquals(0, LocationTable.getUserLocationPrefs(app).size());
    }

    @Test
    public void locationSavedAfterAVersionRaiseIsKept() {
        BeloApplication app = (BeloApplication) RuntimeEnvironment.getApplication();
        app.getDatabaseHelper().getWritableDatabase();
        app.getDatabaseHelper().onTerminate();
        // Terminating the helper and getting a new instance at version 9 acts as a restart after a
        // version raise. The second restart at the same version must keep the saved row.
        DatabaseHelper.getInstance(app, "locations.db", 9);
        LocationTable.insertUserLocationEntry(app, new UserLocationEntry("Boston", 1));
        app.getDatabaseHelper().onTerminate();
        DatabaseHelper.getInstance(app, "locations.db", 9);
        assertEquals(1, LocationTable.getUserLocationPrefs(app).size());
    }

    @Test
    public void unknownPlacesFindNothing() {
        LocationHelper helper = new LocationHelper((BeloApplication) RuntimeEnvironment.getApplication());
        assertNull(helper.getLocationByZipcode("00000"));
        assertNull(helper.getALocationByZipCode("00000"));
        assertNull(helper.getMetroLocationByCity("Nowhere", "TX"));
        assertNull(helper.getAutoCompleteLocationsByCityAndState(","));
    }

    @Test
    public void reloadLeavesTheDeliveredCursorOpen() {
        AsyncQueryLoader loader = new AsyncQueryLoader((BeloApplication) RuntimeEnvironment.getApplication());
        loader.queryDatabase("SELECT zip FROM zipcode", null).close();
        // This cursor stands for the one a screen is showing. The second load below must leave it
        // open, and the test closes it itself at the end.
        android.database.Cursor shown = loader.loadInBackground();
        loader.loadInBackground().close();
        assertFalse(shown.isClosed());
        shown.close();
    }
}
