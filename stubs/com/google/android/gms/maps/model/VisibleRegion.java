// Stand-in for the Google Play services maps API: the corners of the map's view.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLng farLeft;
    public final LatLng nearRight;

    public VisibleRegion(LatLng farLeft, LatLng nearRight) {
        this.farLeft = farLeft;
        this.nearRight = nearRight;
    }
}
