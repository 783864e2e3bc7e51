/*
 * Checks that switching to Celsius converts every degree value shown on the main screen. It then
 * opens each of the three information pages from the menu and returns to the main screen.
 * Temperatures are gathered by walking the view tree and reading every number before a degree sign
 * in shown text views. This is done before and after the switch, and the two lists are compared
 * item by item.
 */
package com.zendatro.weathercastermini.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.MainActivity;
import com.zendatro.weathercastermini.activity.StaticViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    private static final Pattern DEGREES = Pattern.compile("(-?\\d+)\u00b0");

    @Test
    public void celsiusChangesEveryTemperatureAndThePagesOpen() throws Exception {
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        host.launch(0);
        // The launch gets no settling time of its own. Instead the test waits up to 60 s until
        // more than two temperatures are on screen, so the conversion has something to compare.
        host.settleUntil(() -> temperatures(host.top().get().getWindow().getDecorView(), new ArrayList<Integer>()).size() > 2,
                60000);
        Activity main = host.settle(1000);
        List<Integer> fahrenheit = temperatures(main.getWindow().getDecorView(), new ArrayList<Integer>());
        main.findViewById(R.id.celsius_button).performClick();
        host.settle(500);
        List<Integer> celsius = temperatures(main.getWindow().getDecorView(), new ArrayList<Integer>());
        assertTrue(fahrenheit.size() > 2);
        assertEquals(fahrenheit.size(), celsius.size());
        for (int i = 0; i < fahrenheit.size(); i++) {
            // Each value must match normal rounding. For example, 61°F gives (61-32)×5/9 ≈ 16.1,
            // so 16, and 28°F gives about -2.2, so -2.
            assertEquals(Math.round((fahrenheit.get(i) - 32) * 5f / 9f), (int) celsius.get(i));
        }

        int[] buttons = {R.id.tos_button, R.id.privacy_button, R.id.credits_button};
        String[] titles = {"Terms of Service", "Privacy Policy", "Credits"};
        // Credits has no page URL. Null is expected whether that screen has no WebView or its
        // WebView loaded nothing.
        String[] pages = {"file:///android_asset/www/terms_of_service.html",
                "file:///android_asset/www/privacy_policy.html", null};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Activity shown = host.settleUntil(() -> host.top().get() instanceof StaticViewActivity, 10000);
            assertEquals(StaticViewActivity.class, shown.getClass());
            assertEquals(titles[i], ((TextView) shown.findViewById(R.id.title)).getText().toString());
            WebView web = shown.findViewById(R.id.webview);
            assertEquals(pages[i], web == null ? null : shadowOf(web).getLastLoadedUrl());
            ((StaticViewActivity) shown).close(null);
            assertEquals(MainActivity.class, host.settleUntil(() -> host.top().get() instanceof MainActivity, 10000).getClass());
        }
        host.stop();
    }

    private static List<Integer> temperatures(View v, List<Integer> found) {
        // Hidden views are skipped. One shown text may add several numbers.
        if (v.isShown() && v instanceof TextView) {
            Matcher m = DEGREES.matcher(((TextView) v).getText());
            while (m.find()) {
                found.add(Integer.parseInt(m.group(1)));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                temperatures(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }
}
