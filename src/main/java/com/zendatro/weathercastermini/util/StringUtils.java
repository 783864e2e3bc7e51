/*
 * Converts strings into typed values without throwing for bad input. The Integer, Double, Long and
 * Boolean overloads of parseWithDefault return the caller's default when the text cannot be
 * parsed. The LatLng overload builds a point list from a bracketed coordinate string. The
 * remaining helpers test for null or empty text and substitute a value for null.
 */
package com.zendatro.weathercastermini.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Returns defaultVal for null, malformed or out-of-range text; parseInt does not trim, so " 7"
     * gives the default while "-7" gives -7.
     */
    public static Integer parseWithDefault(final String number, final Integer defaultVal) {
        Integer retVal = defaultVal;
        try {
            retVal = Integer.parseInt(number);
        } catch (Exception ex) {
            //Use default
        }
        return retVal;
    }

    /**
     * Double.parseDouble trims surrounding whitespace, so " 2.5 " yields 2.5, while null or "abc"
     * yields defaultVal.
     */
    public static Double parseWithDefault(final String number, final Double defaultVal) {
        Double retVal = defaultVal;
        try {
            retVal = Double.parseDouble(number);
        } catch (Exception ex) {
            //Use default
        }
        return retVal;
    }

    /**
     * Same rules as the Integer overload but with the long range, so "3000000000" parses here and
     * gives the default there.
     */
    public static Long parseWithDefault(final String number, final Long defaultVal) {
        Long retVal = defaultVal;
        try {
            retVal = Long.parseLong(number);
        } catch (Exception ex) {
            //Use default
        }
        return retVal;
    }

    //Expects "(<longitude> <latitude>, <longitude> <latitude>, ...)"
    public static List<LatLng> parseWithDefault(String values, List<LatLng> defaultValue) {
        // A new list is built on each call, so null input, input without brackets, or empty
        // brackets give an empty list.
        List<LatLng> returnValue = new ArrayList<LatLng>();

        if (null == values) {
            return returnValue;
        }

        int indexOfFirstBracket = values.indexOf('(');
        if (indexOfFirstBracket != -1) {
            // Only the text between the first '(' and the first ')' is parsed, and anything after
            // it is ignored.
            int indexOfLastBracket = values.indexOf(')');
            if (indexOfLastBracket != -1) {

                String lineStringValue = values.substring(indexOfFirstBracket + 1, indexOfLastBracket);
                if (null == lineStringValue || lineStringValue.length() == 0) {
                    return returnValue;
                }

                String[] commaSeperatedPairs = lineStringValue.split(",");
                if (null == commaSeperatedPairs || commaSeperatedPairs.length == 0) {
                    return returnValue;
                }

                for (int i = 0; i < commaSeperatedPairs.length; i++) {

                    // Each pair must split on a single space into exactly two parts; a double
                    // space yields three parts and ends parsing.
                    String[] pair = commaSeperatedPairs[i].trim().split(" ");
                    if (null == pair || pair.length != 2) {
                        // The first bad pair stops parsing and returns the points gathered so far,
                        // so "(1 2, x, 3 4)" gives one point.
                        return returnValue;
                    }

                    //Length 2
                    if (null != pair && pair.length == 2) {
                        double lat, lng;
                        try {
                            // Longitude comes first in the text: "(10 20, 30 40)" yields
                            // LatLng(20, 10) and LatLng(40, 30).
                            lat = Double.parseDouble(pair[1]);
                            lng = Double.parseDouble(pair[0]);
                        } catch (Exception ex) {
                            return returnValue;
                        }
                        //All was well, add the latlng
                        returnValue.add(new LatLng(lat, lng));
                    }

                }
            }
        }

        return returnValue;
    }

    /**
     * Only "true" or "false" in any letter case is accepted, so "TRUE" gives true while "yes", "1"
     * or null keep defaultValue.
     */
    public static Boolean parseWithDefault(final String value, final Boolean defaultValue) {
        Boolean returnValue = defaultValue;

        try {
            if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                returnValue = Boolean.parseBoolean(value);
            }
        } catch (Exception ex) {
            //bury
        }

        return returnValue;
    }

    public static String protectNull(String expression, String defValue) {

        // defValue is used only for null, so an empty string is returned as it is.
        return(expression != null ? expression : defValue);
    }

    private StringUtils() {
        // no one can ever construct this object
    }
}
