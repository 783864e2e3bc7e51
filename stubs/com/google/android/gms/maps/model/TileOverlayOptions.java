// Stand-in for the Google Play services maps API.
package com.google.android.gms.maps.model;

/**
 * zIndex is ignored here; the library keeps it.
 */
public final class TileOverlayOptions {

    TileProvider mTileProvider;
    boolean mVisible = true;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        mTileProvider = provider;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        return this;
    }
}
