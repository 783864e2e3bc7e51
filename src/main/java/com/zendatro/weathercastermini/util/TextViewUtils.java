package com.zendatro.weathercastermini.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class TextViewUtils {

    /** Sets the TextView with the given id under root to the joined texts, if it exists. */
    public static void setText(View root, int id, CharSequence... texts) {
        TextView view = root != null ? (TextView) root.findViewById(id) : null;
        if (view != null) {
            view.setText(TextUtils.concat(texts));
        }
    }

    public static boolean editTextIsEmpty(EditText editText) {
        return editText.getText() == null || editText.getText().toString().trim().length() == 0;
    }

    private TextViewUtils() {}
}
