// Stand-in for the Google Play services maps API: gives the map the tile at x/y (Web Mercator) and zoom.
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile getTile(int x, int y, int zoom);
}
