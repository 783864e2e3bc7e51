/*
 * Converts latitude/longitude to Spherical Mercator tile indices at a zoom level, and tile indices
 * back to corner coordinates. getTileForLatLon and getTilesForLatLonBounds project points to
 * integer x/y tile indices. Each tile's corners then come from getNWCornerOfMercador, called once
 * on (x, y) and once on (x+1, y+1). The results are wrapped in TMSCoordinate. No state is shared
 * between calls.
 */
package com.zendatro.weathercastermini.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;
import java.util.Set;

public final class MapUtils {

    public static class TMSCoordinate {
        public final int tileX;//Spherical Mercator x coordinate
        public final int tileY;//Spherical Mercator y coordinate
        public final int zoom; //Spherical Mercator zoom level
        public final LatLng northWest;
        public final LatLng southEast;

        public TMSCoordinate(int tX, int tY, int tZ, LatLng nw, LatLng se) {
            tileX = tX;
            tileY = tY;
            zoom = tZ;
            northWest = nw;
            southEast = se;
        }
    }

    public static TMSCoordinate getTileForLatLon(final double lat, final double lon, final int zoom) {
        // Scales longitude into tile columns 0 to 2^zoom - 1, counted eastward from -180; e.g. lon
        // 0 at zoom 1 gives floor(180/360*2) = 1.
        int xtile = (int)Math.floor((180.0 + lon) / 360.0 * (1 << zoom));
        // Mercator row, counted southward from the top of the map; e.g. lat 0 at zoom 1 gives
        // floor((1 - 0)/2*2) = 1, the lower half.
        int ytile = (int)Math.floor((1.0 - Math.log(Math.tan(Math.toRadians(lat)) + 1.0 / Math.cos(Math.toRadians(lat))) / Math.PI ) / 2.0 * (1 << zoom));
        // now get the lat/lon boundaries of the tile
        LatLng nw = getNWCornerOfMercador(xtile, ytile, zoom);
        // The southeast corner of tile (x, y) is the northwest corner of the diagonal neighbour
        // (x+1, y+1).
        LatLng se = getNWCornerOfMercador(xtile+1, ytile+1, zoom);
        return new TMSCoordinate(xtile, ytile, zoom, nw, se);
    }


    public static LatLng getNWCornerOfMercador(final int x, final int y, final int zoom) {
        // Inverse of the projection above; e.g. x=1 at zoom 1 gives 1/2*360-180 = 0 degrees
        // longitude, and y=0 gives the top edge near 85.05 degrees latitude.
        final double worldTileCount = Math.pow(2, zoom);
        final double topLeftLon = ((double)x / worldTileCount) * 360 - 180;
        final double topLeftLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (double)y / worldTileCount))));
        return new LatLng(topLeftLat, topLeftLon);
    }

    //Set of TMSCoordinate objects
    public static Set<TMSCoordinate> getTilesForLatLonBounds(LatLng topLeft, LatLng botRight, final int zoom) {
        Set<TMSCoordinate> results = new HashSet<>();
        int xTopLeft = (int)Math.floor((topLeft.longitude + 180.0) / 360.0 * (1 << zoom));
        int xBotRight = (int)Math.floor((botRight.longitude + 180.0) / 360.0 * (1 << zoom));
        int yTopLeft = (int)Math.floor((1.0 - Math.log(Math.tan(Math.toRadians(topLeft.latitude)) +
                                1.0 / Math.cos(Math.toRadians(topLeft.latitude))) / Math.PI ) /
                                2.0 * (1 << zoom));
        int yBotRight = (int)Math.floor((1.0 - Math.log(Math.tan(Math.toRadians(botRight.latitude)) +
                                1.0 / Math.cos(Math.toRadians(botRight.latitude))) / Math.PI ) /
                                2.0 * (1 << zoom));
        //Get proper order TMS coordinates
        int startX = Math.min( xTopLeft, xBotRight );
        int endX   = Math.max( xTopLeft, xBotRight );
        int startY = Math.min( yTopLeft, yBotRight );
        int endY   = Math.max( yTopLeft, yBotRight );

        // Both bounds are inclusive, so the set holds (endX-startX+1)*(endY-startY+1) tiles.
        for ( int inx = startX; inx <= endX; inx++ ) {
            for ( int iny = startY; iny <= endY; iny++ ) {
                LatLng nw = getNWCornerOfMercador(inx, iny, zoom);
                LatLng se = getNWCornerOfMercador(inx+1, iny+1, zoom);
                results.add(new TMSCoordinate(inx, iny, zoom, nw, se));
            }
        }

        return results;
    }

    private MapUtils() {}
}
