/*
 * Downloads station branding images, stores them, and records each source URL under a
 * caller-chosen preference key. Every download also sends an analytics timing hit, whether it
 * succeeds or fails. Fixed file names link the readers and clear methods to the stored images:
 * loader, skyline, station logo and sponsor. The clear methods delete the file and, for most
 * images, the matching preference keys. Sponsor validity is decided only from a stored UTC expiry
 * in milliseconds, not from the image.
 */
package com.zendatro.weathercastermini.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.net.HttpOperation;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class BrandingUtils {
    public static final String TAG = BrandingUtils.class.getSimpleName();

    // prevent instantiation
    private BrandingUtils() {}

    /**
     * Delegates without any BitmapFactory options.
     */
    public static boolean updateBranding(final BeloApplication application,
                                         final String fileName,
                                         final String prefKey,
                                         final String newUrl) {
        return BrandingUtils.updateBranding(application, fileName, prefKey, newUrl, null);
    }

    public static boolean updateBranding(final BeloApplication application,
                                         final String fileName,
                                         final String prefKey,
                                         final String newUrl,
                                         final BitmapFactory.Options options) {
        // All four arguments are required, so a missing one fails before any network work or
        // timing starts.
        if (application == null || fileName == null || prefKey == null || newUrl == null) {
            throw new IllegalArgumentException("Must provide all non-null parameters");
        }

        boolean success = false;
        final long startTime = System.nanoTime();
        final Bitmap.CompressFormat defaultCompressFormat = Bitmap.CompressFormat.PNG;

        final BeloPreferences prefs = application.getPreferences();

        try {
            final URL loadImageUrl = new URL(newUrl);
            final HttpOperation loadImageHttpOperation = new HttpOperation(loadImageUrl);

            // Download and decode happen in one call. Success needs both the operation's own
            // success flag and a non-null drawable.
            final BitmapDrawable loaderImageDrawable = loadImageHttpOperation.loadBitmapWithOptions(application.getResources(), options);

            if (loadImageHttpOperation.succeeded() && loaderImageDrawable != null) {
                final Bitmap loaderImageBitmap = loaderImageDrawable.getBitmap();
                // The bitmap is re-encoded as PNG under fileName, whatever the source format was.
                // The preference is updated with newUrl only after the write reports success.
                success = SIFileUtils.writeBitmap(application, fileName, loaderImageBitmap, defaultCompressFormat);
                if (success) {
                    prefs.putStringPref(prefKey, newUrl);
                }
            }
        } catch (MalformedURLException e) {
            // Only a malformed URL is caught here. It leaves success false, and the timing hit
            // below is still sent.
            Debug.Log.e(TAG, "updateBranding() call contained malformed URL:" + newUrl);
            e.printStackTrace();
        }

        // The hit carries the elapsed nanoseconds between the two nanoTime readings, with the URL
        // as the timing variable.
        final long finishTime = System.nanoTime();
        final Tracker appTracker = application.getTracker();
        appTracker.send(
                new HitBuilders.TimingBuilder()
                        .setCategory(BeloAnalytics.TIMING_CATEGORY_BRANDING)
                        .setValue(finishTime - startTime)
                        .setVariable(newUrl)
                        .setLabel(null)
                        .build()
        );
        return success;
    }

    /**
     * Copies the response bytes unchanged into a file in the app cache directory. It does not
     * decode them, so no format conversion or image check happens.
     */
    public static boolean updateBrandingToFile(final BeloApplication application,
                                               final String fileName,
                                               final String prefKey,
                                               final String newUrl) {
        if (application == null || fileName == null || prefKey == null || newUrl == null) {
            throw new IllegalArgumentException("Must provide all non-null parameters");
        }

        boolean success = false;
        final long startTime = System.nanoTime();

        final BeloPreferences prefs = application.getPreferences();

        try {
            final URL loadImageUrl = new URL(newUrl);
            final File outFile = new File(application.getCacheDir(), fileName);
            // Try-with-resources closes both the network stream and the file, even when a read or
            // write throws.
            try (final InputStream is = loadImageUrl.openStream();
                 final FileOutputStream fos = new FileOutputStream(outFile)) {
                final DataInputStream dis = new DataInputStream(is);
                final byte[] buffer = new byte[1024];
                int length;
                // Copies in chunks of up to 1024 bytes until read signals the end of the stream.
                while((length = dis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
            }
            // Reached only if opening, copying and closing all finished without an exception. Any
            // caught exception leaves success false.
            success = true;

        } catch(MalformedURLException mue) {
            Debug.Log.e(TAG, "malformed url error", mue);
        } catch(IOException ioe) {
            Debug.Log.e(TAG, "io error", ioe);
        } catch(SecurityException se) {
            Debug.Log.e(TAG, "security error", se);
        }

        final long finishTime = System.nanoTime();
        final Tracker appTracker = application.getTracker();
        appTracker.send(
                new HitBuilders.TimingBuilder()
                        .setCategory(BeloAnalytics.TIMING_CATEGORY_BRANDING)
                        .setValue(finishTime - startTime)
                        .setVariable(newUrl)
                        .setLabel(null)
                        .build()
        );

        // Unlike updateBranding, the preference here is written after the timing hit is sent, and
        // only on success.
        if (success) {
            prefs.putStringPref(prefKey, newUrl);
        }
        return success;
    }

    /**
     * Returns null when application is null or when readBitmap gives no bitmap.
     */
    public static BitmapDrawable getLoaderImage(final Application application) {
        BitmapDrawable drawable = null;
        if (application != null) {
            final Bitmap loaderImageBitmap = SIFileUtils.readBitmap(application, "loadImage.png", null, null);
            if (loaderImageBitmap != null) {
                drawable = new BitmapDrawable(application.getResources(), loaderImageBitmap);
            }
        }
        return drawable;
    }

    public static BitmapDrawable getSkylineImage(final Application application) {
        BitmapDrawable drawable = null;
        if (application != null) {
            final Bitmap loaderImageBitmap = SIFileUtils.readBitmap(application, "skylineImage.png", null, null);
            if (loaderImageBitmap != null) {
                drawable = new BitmapDrawable(application.getResources(), loaderImageBitmap);
            }
        }
        return drawable;
    }

    public static BitmapDrawable getStationImage(final Application application, int reqWidth, int reqHeight) {
        BitmapDrawable drawable = null;
        if (application != null) {
            // These options are first used only for the source size, read from outWidth and
            // outHeight. The same object is then reused for the real decode.
            BitmapFactory.Options bmOptions = SIFileUtils.decodeBitmap(application, "logoImage.png");

            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Determine how much to scale down the image
            int scaleFactor = Math.min(photoW/reqWidth, photoH/reqHeight);

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            // Integer division takes the smaller of the two shrink ratios, so neither side ends up
            // below the requested size. For example, an 800x600 logo with a 200x200 request gives
            // min(4, 3) = 3, which BitmapFactory rounds down to a power of two, 2. A ratio of 0 or
            // 1 means no downsampling. reqWidth and reqHeight must not be zero, or the division
            // throws ArithmeticException.
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;
            
            final Bitmap loaderImageBitmap = SIFileUtils.readBitmap(application, "logoImage.png", null, bmOptions);
            if (loaderImageBitmap != null) {
                drawable = new BitmapDrawable(application.getResources(), loaderImageBitmap);
            }
        }
        return drawable;
    }

    /**
     * Decodes the stored logo at full size, unlike the overload above.
     */
    public static BitmapDrawable getStationImage(final Application application) {
        BitmapDrawable drawable = null;
        if (application != null) {
            final Bitmap loaderImageBitmap = SIFileUtils.readBitmap(application, "logoImage.png", null, null);
            if (loaderImageBitmap != null) {
                drawable = new BitmapDrawable(application.getResources(), loaderImageBitmap);
            }
        }
        return drawable;
    }

    public static BitmapDrawable getSponsorImage(final Application application) {
        BitmapDrawable drawable = null;
        if (application != null) {
            final Bitmap loaderImageBitmap = SIFileUtils.readBitmap(application, "sponsorImage.png", null, null);
            if (loaderImageBitmap != null) {
                drawable = new BitmapDrawable(application.getResources(), loaderImageBitmap);
            }
        }
        return drawable;
    }

    /**
     * A stored expiry of 0 or less counts as expired, and 0 is the default when the key is absent.
     * Otherwise the sponsor stays valid up to and including the stored millisecond, because
     * before() compares instants. Unlike the clear methods, this one throws on a null application.
     */
    public static boolean isSponsorExpired(final BeloApplication application) {
        final BeloPreferences prefs = application.getPreferences();

        boolean expired = true;
        final long sponsorExpTime = prefs.getLongPref(BeloPreferences.PREF_KEY_STATION_SPONSOR_EXP_MS_UTC, 0L);
        if (sponsorExpTime > 0) {
            final GregorianCalendar calendarNow = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            final GregorianCalendar calendarExpiration = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            calendarExpiration.setTimeInMillis(sponsorExpTime);

            expired = calendarExpiration.before(calendarNow);
        }
        return expired;
    }

    /**
     * Removes the logo file and its recorded source URL together, so the preference never names a
     * deleted image.
     */
    public static void clearStationImage(final BeloApplication application) {
        if (application != null) {
            SIFileUtils.deleteBitmap(application, "logoImage.png");

            final BeloPreferences prefs = application.getPreferences();
            prefs.removeKey(BeloPreferences.PREF_KEY_STATION_LOGO_URL);
        }
    }

    public static void clearLoaderImage(final BeloApplication application) {
        if (application != null) {
            SIFileUtils.deleteBitmap(application, "loadImage.png");

            final BeloPreferences prefs = application.getPreferences();
            prefs.removeKey(BeloPreferences.PREF_KEY_STATION_LOADER_URL);
        }
    }

    /**
     * Only the file is deleted, since no preference key is removed for the skyline image.
     */
    public static void clearSkylineImage(final BeloApplication application) {
        if (application != null) {
            SIFileUtils.deleteBitmap(application, "skylineImage.png");
        }
    }

    /**
     * Removing the expiry key makes isSponsorExpired return true afterwards.
     */
    public static void clearSponsorImage(final BeloApplication application) {
        if (application != null) {
            SIFileUtils.deleteBitmap(application, "sponsorImage.png");

            final BeloPreferences prefs = application.getPreferences();
            prefs.removeKey(BeloPreferences.PREF_KEY_STATION_SPONSOR_EXP_MS_UTC);
            prefs.removeKey(BeloPreferences.PREF_KEY_STATION_SPONSOR_SYND);
            prefs.removeKey(BeloPreferences.PREF_KEY_STATION_SPONSOR_URL);
        }
    }
}
