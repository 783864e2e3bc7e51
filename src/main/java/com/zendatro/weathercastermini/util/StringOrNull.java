package com.zendatro.weathercastermini.util;

public final class StringOrNull {

    public static String is(final Object pString) {

        if (pString == null) {
            return "null";
        } else {
            return pString.toString();
        }
    }

    private StringOrNull() {
        // no one can ever construct this object
    }


}
