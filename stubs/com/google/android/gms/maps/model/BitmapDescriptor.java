// Stand-in for the Google Play services maps API: the image of a marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /**
     * Holds no image here, unlike Maps, whose descriptor wraps one.
     */
    BitmapDescriptor() {
    }
}
