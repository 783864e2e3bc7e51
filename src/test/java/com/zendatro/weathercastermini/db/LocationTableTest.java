package com.zendatro.weathercastermini.db;

import static org.junit.Assert.assertEquals;

import com.zendatro.weathercastermini.BeloApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTableTest {

    @Test
    public void savedLocationsComeBackFromTheBundledDatabase() {
        BeloApplication app = (BeloApplication) RuntimeEnvironment.getApplication();
        long bostonRow = Long.parseLong(new LocationHelper(app).getLocationByZipcode("02108").getRowId());
        LocationTable.insertUserLocationEntry(app, new UserLocationEntry("Boston", bostonRow));

        List<UserLocationEntry> saved = LocationTable.getUserLocationPrefs(app);
        assertEquals(1, saved.size());
        assertEquals("Boston", saved.get(0).getCityName());
        assertEquals("02108", new LocationHelper(app).getLocationByZipcodeRowId(saved.get(0).getZipcodeRowid()).getZipcode());
    }
}
