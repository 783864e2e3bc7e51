/*
 * Plain holder of shared, mutable map state: the MapView, the product name to show, a flag marking
 * that product as needing to be redrawn, the non-animated tile overlay, and the shapes added to
 * the map. The default product is one of the names in SwarmInfo.PRODUCTS.
 */
package com.zendatro.weathercastermini.swarm;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one MapView for the life of the app, with the product, tile overlay and shapes shown on it.
 */
public class GoogleMapHolder {

    public MapView mMapView;
    public String mProduct = "lowaltradarcontours";
    public boolean productDirty = true;
    public TileOverlay mNonAnimatedOverlay;
    public final List<Polyline> polylines = new ArrayList<Polyline>();
    public final List<Marker> markers = new ArrayList<Marker>();

    /**
     * Keeps the Polyline the map returns so it can be removed later. mMapView must be set before
     * this call.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(mMapView.getMap().addPolyline(options));
    }

    /**
     * As with polylines, the returned Marker is kept so it can be removed later.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(mMapView.getMap().addMarker(options));
    }
}
