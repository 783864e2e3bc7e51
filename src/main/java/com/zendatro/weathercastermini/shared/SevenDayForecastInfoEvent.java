package com.zendatro.weathercastermini.shared;

import java.util.List;

/**
 * Carries one ZIP row's seven-day forecast. The list is stored by reference, not copied, so a
 * later change by the sender shows through getForecastDays.
 */
public class SevenDayForecastInfoEvent {

    private final long zipCodeRowId;
    private final List<DayInfo> forecastDays;

    /**
     * Standard Constructor
     * 
     * @param zipCodeRowId
     *            the zip code row id
     * @param forecastDays
     *            the data per day
     */
    public SevenDayForecastInfoEvent(long zipCodeRowId, List<DayInfo> forecastDays) {
        this.zipCodeRowId = zipCodeRowId;
        this.forecastDays = forecastDays;
    }

    public long getZipCodeRowId() {
        return zipCodeRowId;
    }

    public List<DayInfo> getForecastDays() {
        return forecastDays;
    }
}
