// Stand-in for the Google Play services maps API: a line kept by its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final List<LatLng> mPoints;

    public Polyline(PolylineOptions options) {
        mPoints = options.mPoints;
    }
}
