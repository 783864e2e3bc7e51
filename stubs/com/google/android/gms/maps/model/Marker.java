// Stand-in for the Google Play services maps API: a marker kept by its map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mMap;
    private LatLng mPosition;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.mPosition;
    }

    /**
     * A null position is stored here, while Maps throws IllegalArgumentException.
     */
    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void remove() {
        mMap.remove(this);
    }
}
