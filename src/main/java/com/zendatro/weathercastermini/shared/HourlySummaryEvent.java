package com.zendatro.weathercastermini.shared;

/**
 * Event object containing info about and the actual hourly summary
 * 
 */
public class HourlySummaryEvent {

    private final long zipCode;
    private final String hourlySummary;

    /**
     * Standard Constructor
     * 
     * @param zipCode
     *            the zip code
     * @param hourlySummary
     *            the actual summary
     */
    public HourlySummaryEvent(long zipCode, String hourlySummary) {
        this.zipCode = zipCode;
        this.hourlySummary = hourlySummary;
    }

    public String getHourlySummary() {
        return hourlySummary;
    }

    public long getZipCode() {
        return zipCode;
    }
}
