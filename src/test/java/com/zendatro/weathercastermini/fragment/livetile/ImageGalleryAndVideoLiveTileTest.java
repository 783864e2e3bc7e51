/*
 * Loads the video and gallery tiles for Dallas. It checks the video tile's header, title and body
 * text and that its placeholder image is set. It then checks the gallery's header and its three
 * mosaic web views, each through the last HTML loaded into it, which must name the matching image
 * and carry the scaling style. Expanding the gallery waits for three grid cells and reads their
 * labels in order.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ImageView;
import android.webkit.WebView;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gallery tile shows the first images of its RSS feed, expanded all its items; the video tile its item's title and text. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryAndVideoLiveTileTest {

    @Test
    public void showsTheFeedsItems() throws Exception {
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        Activity main = host.launch(3000);
        VideoLiveTile video = Tiles.loaded(host, main, VideoLiveTile.class);
        assertEquals("Forecast Video First Alert Forecast: rain returns Sunday Dry and mild today; rain moves in Sunday.",
                Tiles.texts(video.mView, R.id.video_livetile_headertext, R.id.video_livetile_collapsed_title_text,
                        R.id.video_livetile_collapsed_body_text));
        // Only that the placeholder has a drawable is checked, not which image it is.
        assertNotNull(((ImageView) video.mView.findViewById(R.id.video_livetile_content_frame_placeholder)).getDrawable());

        ImageGalleryLiveTile gallery = Tiles.loaded(host, main, ImageGalleryLiveTile.class);
        assertEquals("Viewer Photos", Tiles.texts(gallery.mView, R.id.imagegallery_livetile_headertext));
        int[] mosaic = {R.id.imagegallery_mosiac_1of3, R.id.imagegallery_mosiac_2of3, R.id.imagegallery_mosiac_3of3};
        // Cell i must show the feed's image number i + 1; for example, cell 0 shows the first.
        for (int i = 0; i < 3; i++) {
            WebView image = gallery.mView.findViewById(mosaic[i]);
            // Robolectric's WebView shadow records the last loadDataWithBaseURL call, so the HTML
            // can be checked without rendering.
            assertTrue(shadowOf(image).getLastLoadDataWithBaseURL().data.contains("http://media.example/gallery/" + (i + 1) + ".jpg"));
            assertTrue("scaled to its frame", shadowOf(image).getLastLoadDataWithBaseURL().data.contains("width:100%;max-height:100%;"));
        }

        Activity expanded = Tiles.expand(host, gallery);
        GridView grid = expanded.findViewById(R.id.imagegallery_expanded_gridview);
        // Waits until the grid has laid out all three feed items before reading their labels.
        host.settleUntil(() -> grid.getChildCount() == 3, 90000);
        assertEquals("Sunset over the Trinity Storm clouds in Uptown Frost on the grass", Tiles.texts(grid.getChildAt(0),
                R.id.imagegallery_item_label) + " " + Tiles.texts(grid.getChildAt(1), R.id.imagegallery_item_label) + " "
                + Tiles.texts(grid.getChildAt(2), R.id.imagegallery_item_label));
        host.stop();
    }
}
