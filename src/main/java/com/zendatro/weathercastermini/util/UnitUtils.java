package com.zendatro.weathercastermini.util;

public final class UnitUtils {

    /** @return the Fahrenheit temperature in whole degrees Celsius. */
    public static int convertToCelsius(int fahrenheit) {
        return Math.round((fahrenheit - 32) * 5f / 9f);
    }

    private UnitUtils() {}
}
