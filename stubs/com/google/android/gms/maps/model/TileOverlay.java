// Stand-in for the Google Play services maps API: a tile layer kept by its map, holding the tiles its provider gave.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TileOverlay {

    private final GoogleMap mMap;
    private final TileProvider mProvider;
    private final Map<String, Tile> mTiles = new ConcurrentHashMap<>();
    private volatile boolean mVisible;

    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        mMap = map;
        mProvider = options.mTileProvider;
        mVisible = options.mVisible;
    }

    public void setVisible(boolean visible) {
        boolean shown = visible && !mVisible;
        mVisible = visible;
        if (shown) {
            mMap.requestTiles(this);
        }
    }

    /** Drops the tiles held so the provider is asked again. */
    public void clearTileCache() {
        mTiles.clear();
        mMap.requestTiles(this);
    }

    public void remove() {
        mVisible = false;
        mMap.remove(this);
    }

    /** Called on the map's tile thread: asks the provider for a tile not held yet. */
    public void fetch(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        if (mVisible && !mTiles.containsKey(key)) {
            Tile tile = mProvider.getTile(x, y, zoom);
            if (tile != null) {
                mTiles.put(key, tile);
            }
        }
    }
}
