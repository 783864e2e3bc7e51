// Stand-in for the Google Play services maps API.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;
    float mAnchorU;
    float mAnchorV;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
