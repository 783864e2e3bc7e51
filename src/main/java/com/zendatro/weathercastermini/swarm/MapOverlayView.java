/*
 * drawScreenTiles looks up each tile's bytes in the TileCache, using the same URL string that
 * getTileUrlString builds. It decodes those bytes and places each tile in the screen rectangle
 * between its projected north-west and south-east corners. onDraw then paints the resulting
 * bitmaps. Each call recycles the previous frame's bitmaps first, and cleanup releases both the
 * bitmaps and the cache.
 */
package com.zendatro.weathercastermini.swarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.Projection;
import com.zendatro.weathercastermini.fragment.livetile.MapLiveTile;
import com.zendatro.weathercastermini.util.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Draws one frame of the animated radar over the map: the frame's cached tiles, each where the map's projection puts it.
 */
public class MapOverlayView extends View {

    private MapLiveTile.TileCache mTileCache;
    /**
     * Parallel to mRects: the bitmap at index i is drawn in the rectangle at index i. Both lists
     * are filled together and cleared together.
     */
    private final List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    private final List<Rect> mRects = new ArrayList<Rect>();

    public MapOverlayView(Context context) {
        super(context);
    }

    public MapOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTileCache(MapLiveTile.TileCache cache) {
        mTileCache = cache;
    }

    public void drawScreenTiles(String time, String product, Set<MapUtils.TMSCoordinate> tiles, int zoom, Projection projection) {
        clearTiles();
        if (mTileCache != null) {
            for (MapUtils.TMSCoordinate tile : tiles) {
                // A tile that is not cached, or whose bytes fail to decode, is skipped, which
                // leaves a gap rather than an old image.
                byte[] data = mTileCache.get(MapLiveTile.getTileUrlString(tile.tileX, tile.tileY, zoom, product, time));
                Bitmap bmp = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bmp != null) {
                    Point nw = projection.toScreenLocation(tile.northWest);
                    Point se = projection.toScreenLocation(tile.southEast);
                    mBitmaps.add(bmp);
                    // Screen y grows downward, so the north-west corner gives left and top, and
                    // the south-east corner gives right and bottom.
                    mRects.add(new Rect(nw.x, nw.y, se.x, se.y));
                }
            }
        }
        // Redraws even when no tile was found, so an empty frame replaces the last one.
        invalidate();
    }

    public void cleanup() {
        clearTiles();
        mTileCache = null;
    }

    private void clearTiles() {
        for (Bitmap bmp : mBitmaps) {
            // These bitmaps were decoded here and are referenced only by this list, so recycling
            // them frees their memory before the next frame is decoded.
            bmp.recycle();
        }
        mBitmaps.clear();
        mRects.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int inx = 0; inx < mBitmaps.size(); inx++) {
            // With a null source rectangle, the whole bitmap is scaled to fill the destination
            // rectangle.
            canvas.drawBitmap(mBitmaps.get(inx), null, mRects.get(inx), null);
        }
    }
}
