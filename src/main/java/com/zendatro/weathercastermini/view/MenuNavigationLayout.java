package com.zendatro.weathercastermini.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The navigation bar at the top of the main screen, holding the menu and post buttons.
 */
public class MenuNavigationLayout extends RelativeLayout {

    public MenuNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops the click listeners the activity put on the bar's buttons, so they no longer hold it. */
    public void onDestroy() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(null);
        }
    }
}
