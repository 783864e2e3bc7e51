package com.zendatro.weathercastermini.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.zendatro.weathercastermini.R;

/**
 * The map tile's product menu: one radio button per map product.
 */
public class MapProductRadioGroup extends RadioGroup {
    private static final String[] PRODUCTS = {"lowaltradarcontours", "irsatellitegrid", "qpe24hrgrid",
            "sfctempcontours", "sfcrhcontours"};
    private static final int[] BUTTONS = {R.id.map_livetile_button_radar, R.id.map_livetile_button_satellite,
            R.id.map_livetile_button_precipitation, R.id.map_livetile_button_temperature,
            R.id.map_livetile_button_humidity};

    private OnCheckedChangeListener mListener;

    public MapProductRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Checks the button of the given product without telling the listener: it is the starting state, not a choice.
     */
    public void setDefaultProductName(String product) {
        for (int i = 0; i < PRODUCTS.length; i++) {
            if (PRODUCTS[i].equals(product)) {
                super.setOnCheckedChangeListener(null);
                check(BUTTONS[i]);
                super.setOnCheckedChangeListener(mListener);
                return;
            }
        }
    }
}
