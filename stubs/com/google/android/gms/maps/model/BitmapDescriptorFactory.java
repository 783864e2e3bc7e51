// Stand-in for the Google Play services maps API.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    private BitmapDescriptorFactory() {}
}
