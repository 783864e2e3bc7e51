/*
 * Launches the app under Robolectric as a runnable entry point rather than as a check: it saves
 * one location for the zip code in the "zip" system property, launches, lets the app run for "ms"
 * milliseconds and prints the visible text tree of whatever activity launch returns. text() and
 * print() both walk the view tree recursively and skip hidden views; text() is also used by other
 * tests to read what a tile shows.
 */
package com.zendatro.weathercastermini;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendatro.weathercastermini.db.LocationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: mvn test -Dtest=Start. Launches it with a saved location and prints what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        String zip = System.getProperty("zip", "75201");
        // The saved name is the city that the locations database gives for the zip, so it matches
        // what the app itself would look up.
        host.saveLocation(new LocationHelper(host.mApp).getLocationByZipcode(zip).getCity(), zip);
        Activity main = host.launch(Long.getLong("ms", 15000));
        System.out.println("== " + main.getClass().getSimpleName());
        // The decor view is the window's root, so the printout covers every visible view on the
        // screen.
        print(main.getWindow().getDecorView(), "");
        host.stop();
    }

    /** The visible text under a view, a line each. */
    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        // isShown is false if this view or any ancestor is not visible, so text inside a hidden
        // container is never collected.
        if (v.isShown() && v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        // The condition is checked on every pass, so a view that is hidden or is not a ViewGroup
        // adds no children.
        for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static void print(View v, String indent) {
        // A hidden view cuts off its whole subtree.
        if (!v.isShown()) {
            return;
        }
        // Empty texts are skipped here, while text() still adds a blank line for them.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Views with no id have an id of -1, so they are never passed to getResourceEntryName.
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
            // Slot containers get a bracketed label, so the printout shows which slot each tile's
            // text sits under.
            if (name != null && name.startsWith("location_fragment_")) {
                System.out.println(indent + "[" + name + "]");
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                // Each level down adds one space of indent.
                print(g.getChildAt(i), indent + " ");
            }
        }
    }
}
