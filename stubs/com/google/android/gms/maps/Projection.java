// Stand-in for the Google Play services maps API: Web Mercator sums for a camera and a view size (256px tiles).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {

    private final double mWorld;
    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mWorld = 256 * Math.pow(2, camera.zoom);
        mCenterX = x(camera.target.longitude) * mWorld;
        mCenterY = y(camera.target.latitude) * mWorld;
        mWidth = width;
        mHeight = height;
    }

    /** Longitude as a fraction of the world's width from 180W. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height from the top. */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude) * mWorld - mCenterX + mWidth / 2.0),
                (int) Math.round(y(location.latitude) * mWorld - mCenterY + mHeight / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = (point.x - mWidth / 2.0 + mCenterX) / mWorld;
        double wy = (point.y - mHeight / 2.0 + mCenterY) / mWorld;
        double longitude = ((wx * 360) % 360 + 360) % 360 - 180;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), longitude);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(new Point(0, 0)), fromScreenLocation(new Point(mWidth, mHeight)));
    }
}
