package com.zendatro.weathercastermini.shared;

import com.zendatro.weathercastermini.feeds.IDataMember;

import java.util.List;

/**
 * Event object carrying the hourly and daily data read from the mega feed of a location.
 */
public class MegaFeedEventInfo {

    private final long zipCodeRowId;
    private final List<HourlyDataContainer> hourlyDataContainers;
    private final List<DayInfo> forecastDays;

    /**
     * Standard Constructor
     * 
     * @param zipCodeRowId
     *            the zip code row id
     * @param hourlyDataContainers
     *            the data per hour
     * @param forecastDays
     *            the data per day
     * @param location
     *            the feed's location element the data was read from
     */
    public MegaFeedEventInfo(long zipCodeRowId, List<HourlyDataContainer> hourlyDataContainers,
            List<DayInfo> forecastDays, IDataMember location) {
        this.zipCodeRowId = zipCodeRowId;
        this.hourlyDataContainers = hourlyDataContainers;
        this.forecastDays = forecastDays;
    }

    public long getZipCodeRowId() {
        return zipCodeRowId;
    }

    public List<HourlyDataContainer> getHourlyDataContainers() {
        return hourlyDataContainers;
    }

    public List<DayInfo> getForecastDays() {
        return forecastDays;
    }
}
