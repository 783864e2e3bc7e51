package com.zendatro.weathercastermini.shared;

/**
 * Event object containing info about and the actual hourly summary
 * 
 */
public class HourlySummaryEvent {

    /**
     * Both fields are final, so an event cannot change once built. hourlySummary is stored as
     * given and may be null.
     */
    private final long zipCodeRowId;
    private final String hourlySummary;

    /**
     * Standard Constructor
     * 
     * @param zipCodeRowId
     *            the zip code row id
     * @param hourlySummary
     *            the actual summary
     */
    public HourlySummaryEvent(long zipCodeRowId, String hourlySummary) {
        this.zipCodeRowId = zipCodeRowId;
        this.hourlySummary = hourlySummary;
    }

    public String getHourlySummary() {
        return hourlySummary;
    }

    public long getZipCodeRowId() {
        return zipCodeRowId;
    }
}
