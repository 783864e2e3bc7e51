// Stand-in for the Google Play services maps API: one encoded tile image.
package com.google.android.gms.maps.model;

public final class Tile {

    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.data = data;
    }
}
