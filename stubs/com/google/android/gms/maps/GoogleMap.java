// Stand-in for the Google Play services maps API: keeps what is added to it and asks tile overlays for the tiles in view.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike the real map, this one draws no map of its own: setMapType and every ui setting do
 * nothing.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    /** Controls and gestures are not drawn here. */
    public static class UiSettings {
        public void setCompassEnabled(boolean enabled) {
        }

        public void setZoomControlsEnabled(boolean enabled) {
        }

        public void setRotateGesturesEnabled(boolean enabled) {
        }

        public void setTiltGesturesEnabled(boolean enabled) {
        }
    }

    private static final ExecutorService sTileWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "map-tiles");
        t.setDaemon(true);
        return t;
    });

    private final View mView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<>();
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    private OnCameraChangeListener mCameraListener;
    private OnMapLoadedCallback mLoadedCallback;

    GoogleMap(View view) {
        mView = view;
    }

    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        final CameraPosition camera = mCamera = update.mPosition;
        mMainHandler.post(() -> {
            if (mCameraListener != null) {
                mCameraListener.onCameraChange(camera);
            }
        });
        requestTiles(null);
    }

    /** No animation is drawn: the camera goes straight to its end. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, options);
        mTileOverlays.add(overlay);
        requestTiles(overlay);
        return overlay;
    }

    /** Called by a Marker or TileOverlay taking itself off the map. */
    public void remove(Object item) {
        mMarkers.remove(item);
        mTileOverlays.remove(item);
    }

    /**
     * Unlike the library, which takes the snapshot later and calls back afterwards, this draws the
     * view as it stands and calls back at once.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mView.getWidth()), Math.max(1, mView.getHeight()), Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    /**
     * Asks the given overlay (all overlays when null), off the UI thread, for the tiles covering the view at the
     * camera's integer zoom, then reports the map loaded.
     */
    public void requestTiles(TileOverlay only) {
        final List<TileOverlay> overlays = only == null ? new ArrayList<>(mTileOverlays) : List.of(only);
        final int z = Math.max(0, Math.round(mCamera.zoom));
        final int n = 1 << z;
        double tilesPerPixel = Math.pow(2, z - mCamera.zoom) / 256;
        double cx = Projection.x(mCamera.target.longitude) * n, cy = Projection.y(mCamera.target.latitude) * n;
        double hw = mView.getWidth() / 2.0 * tilesPerPixel, hh = mView.getHeight() / 2.0 * tilesPerPixel;
        final int x0 = (int) Math.floor(cx - hw), x1 = Math.min((int) Math.floor(cx + hw), x0 + n - 1);
        final int y0 = Math.max(0, (int) Math.floor(cy - hh)), y1 = Math.min(n - 1, (int) Math.floor(cy + hh));
        sTileWorker.execute(() -> {
            for (TileOverlay overlay : overlays) {
                for (int x = x0; x <= x1; x++) {
                    for (int y = y0; y <= y1; y++) {
                        overlay.fetch(((x % n) + n) % n, y, z);
                    }
                }
            }
            mMainHandler.post(() -> {
                if (mLoadedCallback != null) {
                    mLoadedCallback.onMapLoaded();
                }
            });
        });
    }
}
