package com.zendatro.weathercastermini.shared;

import java.util.List;

public class HourlyForecastInfoEvent {

    private final long zipCodeRowId;
    private final List<HourlyDataContainer> hourlyDatas;

    /**
     * Standard Constructor
     * 
     * @param zipCodeRowId
     *            the zip code row id
     * @param hourlyDataContainers
     *            the data per hour
     */
    public HourlyForecastInfoEvent(long zipCodeRowId,
            List<HourlyDataContainer> hourlyDataContainers) {
        this.zipCodeRowId = zipCodeRowId;
        this.hourlyDatas = hourlyDataContainers;
    }

    public List<HourlyDataContainer> getHourlyDatas() {
        return hourlyDatas;
    }

    public long getZipCodeRowId() {
        return zipCodeRowId;
    }
}
