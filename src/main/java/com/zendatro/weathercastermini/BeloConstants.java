package com.zendatro.weathercastermini;

/**
 * Default values used when a preference or property is not set.
 */
public final class BeloConstants {

    /** Feeds older than this (ms) are fetched again. */
    public static final long PREF_DEFAULT_MAX_FEED_AGE = 15L * 60L * 1000L;
    /** Location updates stay off until the user accepts GPS use. */
    public static final boolean PREF_DEFAULT_LOCATION_UPDATES_REQUIRED = false;
    public static final long PREF_DEFAULT_LOADER_DISPLAY_MS = 2000L;
    public static final long PROPERTIES_DEFAULT_BRANDING_UPDATE_DELAY_INITIAL = 5000L;
    /** Map overlay opacity, in percent. */
    public static final int PROPERTIES_DEFAULT_MAP_OPACITY = 70;
    /** Number of map tiles held in a TileCache. */
    public static final int PROPERTIES_DEFAULT_MAP_CACHE_SIZE = 200;

    private BeloConstants() {}
}
