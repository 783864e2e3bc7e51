package com.zendatro.weathercastermini.util;

import android.util.Pair;

import com.zendatro.weathercastermini.db.LocationHelper;
import com.zendatro.weathercastermini.feeds.DBLocationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class GeoUtils {

    // mean radius of the Earth in miles
    public static final double RADIUS_EARTH_MI = 3959.0;

    /**
     * Finds the location nearest to the given point. The search box is doubled
     * until at least three candidates are found or the search distance reaches 200.
     * Returns null if nothing was found.
     */
    public static DBLocationData getNearestByDistance(final LocationHelper locationHelper,
            final double currentLatitude,
            final double currentLongitude,
            final float searchDistance)
    {
        // searchDistance is in miles and must be positive. With zero or a negative value and fewer
        // than three results, the loop never ends. If it starts at 200 or more, no query runs and
        // null is returned. Starting at 10, the distances tried are 10, 20, 40, 80 and 160.
        List<DBLocationData> nearLocations = Collections.emptyList();
        GeoBoundingBox box;
        float innerSearchDistance = searchDistance;

        while ((nearLocations.size() < 3) && (innerSearchDistance < 200)) {
            box = getBoundingBox(currentLatitude, currentLongitude, innerSearchDistance);
            nearLocations = locationHelper.getLocationsByDist(box);
            innerSearchDistance *= 2;
        }

        // List of distance sorted pairs of (distance, dbLocationData).
        // The array/list is sorted from smallest to largest distance.
        final ArrayList<Pair<Double, DBLocationData>> sortedLocations = new ArrayList<Pair<Double, DBLocationData>>();
        for (final DBLocationData dbLocation : nearLocations) {
            // Rows missing coordinates are treated as lying at (0, 0), so they are ranked by their
            // distance from that point.
            final double latitude = StringUtils.parseWithDefault(dbLocation.getAttribute(DBLocationData.KEY_ATTR_LATITUDE), Double.valueOf(0));
            final double longitude = StringUtils.parseWithDefault(dbLocation.getAttribute(DBLocationData.KEY_ATTR_LONGITUDE), Double.valueOf(0));
            final Double distance = GeoUtils.getDistance(currentLatitude, currentLongitude, latitude, longitude);

            sortedLocations.add(new Pair<Double, DBLocationData>(distance, dbLocation));
        }

        // The sort is stable, so locations at equal distance keep the order the query returned
        // them in.
        Collections.sort(sortedLocations, new DistanceComparator());

        DBLocationData returnValue = null;
        try {
            // An empty list gives null.
            returnValue = sortedLocations.get(0).second;
        } catch (IndexOutOfBoundsException ioobe) {
            // empty list
        }
        return returnValue;
    }

    /**
     * Function to calculate the bounding box for a point and distance.
     *
     * @see com.zendatro.weathercastermini.util.GeoUtils#getDistance
     */
    public static GeoBoundingBox getBoundingBox(final double centerLat, final double centerLong, final float distance) {

        // algorithm uses radians
        final double centerLatRadians = Math.toRadians(centerLat);
        // distance is in miles, because it is divided by a radius in miles. Example: 69 miles /
        // 3959 is about 0.01743 radians, roughly 1 degree of latitude.
        final double centerLongRadians = Math.toRadians(centerLong);

        // angular distance along the great circle about the center point
        final double angularDistance = distance / RADIUS_EARTH_MI;

        double latMaxRadians = centerLatRadians + angularDistance;
        double latMinRadians = centerLatRadians - angularDistance;

        // longitude line is parallel at the equator, but narrows to point as you approach the poles
        final double deltaLon = Math.asin( Math.sin(angularDistance) / Math.cos(centerLatRadians) );

        // Latitudes are not clamped to ±90 and longitudes are not wrapped at ±180.
        double lonMaxRadians = centerLongRadians + deltaLon;
        double lonMinRadians = centerLongRadians - deltaLon;

        // public bounding box expresses values in degrees
        final double latMaxDegrees = Math.toDegrees(latMaxRadians);
        final double latMinDegrees = Math.toDegrees(latMinRadians);
        final double lonMaxDegrees = Math.toDegrees(lonMaxRadians);
        final double lonMinDegrees = Math.toDegrees(lonMinRadians);

        final GeoBoundingBox boundingBox = new GeoBoundingBox(latMaxDegrees, latMinDegrees, lonMaxDegrees, lonMinDegrees);

        return boundingBox;
    }

    /**
     * Function to calculate the distance between two points using the spherical law of cosines.
     */
    public static double getDistance(double first_latitude, double first_longitude, double second_latitude, double second_longitude) {

        final double latA = Math.toRadians(first_latitude);
        final double lonA = Math.toRadians(first_longitude);
        final double latB = Math.toRadians(second_latitude);
        final double lonB = Math.toRadians(second_longitude);

        final double friggintrig = Math.sin(latA)*Math.sin(latB) + Math.cos(latA)*Math.cos(latB)*Math.cos(lonA - lonB);
        // The result is in miles.
        final double distance = (Math.acos(friggintrig)*RADIUS_EARTH_MI);

        return distance;
    }

    // prevent instantiation
    private GeoUtils() {}

    /**
     * Class that represents the bounds of a Box on
     * the Earth surface.
     */
    public static class GeoBoundingBox {

        private final double mMaxLat;
        private final double mMinLat;
        private final double mMaxLon;
        private final double mMinLon;

        /**
         * Argument order is max before min, for latitude and then longitude.
         */
        public GeoBoundingBox(final double maxLat, final double minLat, final double maxLon, final double minLon) {
            this.mMaxLat = maxLat;
            this.mMinLat = minLat;
            this.mMaxLon = maxLon;
            this.mMinLon = minLon;
        }

        public double getLatMax() {
            return mMaxLat;
        }
        public double getLatMin() {
            return mMinLat;
        }

        public double getLonMax() {
            return mMaxLon;
        }
        public double getLonMin() {
            return mMinLon;
        }

        @Override
        public String toString() {
            return "Latitude:" + "\n    " + "max:" + mMaxLat + " min:" + mMinLat + "\n" + "Longitude:" + "\n    " + "max:" + mMaxLon + " min:" + mMinLon + "\n";
        }
    }

    /**
     * Orders pairs by ascending distance. A NaN distance is neither less nor greater than another
     * value, so it compares equal to every value.
     */
    static public class DistanceComparator implements Comparator<Pair<Double, DBLocationData>> {
        @Override
        public int compare(final Pair<Double, DBLocationData> lhs, final Pair<Double, DBLocationData> rhs) {
            int returnValue = 0;

            if (lhs.first < rhs.first) {
                returnValue = -1;
            } else if (lhs.first > rhs.first) {
                returnValue = 1;
            }

            return returnValue;
        }
    }
}
