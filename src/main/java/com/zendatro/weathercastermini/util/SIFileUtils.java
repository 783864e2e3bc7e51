/*
 * Reads and writes files for the app, mostly bitmaps stored by name in the Context's cache
 * directory. Each bitmap method resolves the name against getCacheDir() and checks its arguments
 * and the file. Handled failures come back as a false or null result with an error log instead of
 * an exception. writeBitmap stores an image for readBitmap to decode later. decodeBitmap fills a
 * BitmapFactory.Options with only the stored image's bounds, and deleteBitmap removes the cached
 * file. fileToByteArray loads any file into memory, and the debug output of the bitmap methods
 * depends on the shared SPEW flag.
 */
package com.zendatro.weathercastermini.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SIFileUtils {

    /**
     * Log tag shared by every message in the class.
     */
    public final static String TAG = Debug.getTag(SIFileUtils.class);
    /**
     * Compile-time constant, so while it is true every guarded debug log call below runs; set to
     * false, the compiler can drop those branches.
     */
    public final static boolean SPEW = true;

    /**
     * Returns the whole file's bytes, or null on an IOException; a missing file makes the stream
     * constructor throw FileNotFoundException, which is an IOException, so that case also gives
     * null.
     */
    public static byte[] fileToByteArray(File filePath) {
        byte[] byteFile = null;
        try {
            // The buffer is sized from the file length in bytes, narrowed to int.
            byteFile = new byte[(int) filePath.length()];
            // try-with-resources closes the stream even when the read throws.
            try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
                fileInputStream.read(byteFile);
            }
        } catch (IOException e) {
			byteFile = null;
        }
        return byteFile;
    }

    public static boolean deleteBitmap(Context context, String filename) {
        boolean result = false;
        
        // With a null context or filename nothing is touched and false is returned.
        if ( (context != null) && (filename != null) ) {
            try {
                File fullFileSpec = new File(context.getCacheDir(), filename);
                
                // The result is set from this existence and write-permission check.
                if(fullFileSpec.exists() && fullFileSpec.canWrite()){
                    fullFileSpec.delete();
                    result = true;
                }                
            } catch (Exception e) {
                Debug.Log.e(TAG, "Null Pointer Exception in saveImage(), filename fail:" + filename);
                e.printStackTrace();
                return result;
            }
        }
        return result;
    }
    
    
    //Returns true if successful, false if not
    public static boolean writeBitmap(Context context, String filename, Bitmap bitmap, Bitmap.CompressFormat format) {
        // Any null argument skips the write and returns false after an error log.
        if ( (context != null) && (filename != null) && (bitmap != null) ) {
            File fullFileSpec;
            try {
                // A relative filename lands inside the cache directory.
                fullFileSpec = new File(context.getCacheDir(), filename);
                if(SPEW) 
                    Debug.Log.d(TAG, "opening fileSpec succeeded:" + fullFileSpec.getAbsolutePath() );
            } catch (NullPointerException e) {
                Debug.Log.e(TAG, "Null Pointer Exception in saveImage(), filename fail:" + filename);
                e.printStackTrace();
                return false;
            }

            FileOutputStream fos = null;
            try {
                // Opening the stream creates the file or truncates an existing file of the same
                // name.
                fos = new FileOutputStream(fullFileSpec);
                if(SPEW) 
                    Debug.Log.d(TAG, "opening filestream succeeded:" + fos.toString() );
            } catch (FileNotFoundException e) {
                Debug.Log.e(TAG, "FileNotFoundException in saveImage(), filename:" + filename);
                e.printStackTrace();
                return false;
            }
            // Quality 100 is the maximum, and lossless formats such as PNG ignore it; this status
            // becomes the method's result only if the close below succeeds.
            boolean status = bitmap.compress( format, 100, fos);

            if(SPEW) 
                Debug.Log.d(TAG, "Successfully compressed bitmap image:" + format.toString() );

            try {
                // A failed close turns the result into false even when compression reported
                // success.
                fos.close();
                if(SPEW) 
                    Debug.Log.d(TAG, "Closing FileOutputStream succeeded" );
            } catch (IOException e) {
                Debug.Log.e(TAG, "IOException in saveImage(), while trying to close:" + filename);
                e.printStackTrace();
                return false;
            }

            return status;
        }
        Debug.Log.e(TAG, "saveImage() returning due to null parameter");
        return false;
    }
    
    
    //Returns Bitmap if Successful, or null if not
    public static Bitmap readBitmap(Context context, String filename, Rect rect, BitmapFactory.Options options) {
        Bitmap bitmap = null;

        // A null context or filename makes the method return null.
        if ( (context != null) && (filename != null) ) {
            File fullFileSpec;
            try {
                fullFileSpec = new File(context.getCacheDir(), filename);
                if(SPEW) 
                    Debug.Log.d(TAG, "opening fileSpec succeeded:" + fullFileSpec.getAbsolutePath() );

                // An absent or unreadable file returns null before any stream is opened.
                if (!fullFileSpec.canRead() || !fullFileSpec.exists()) {
                    return bitmap;
                }
            } catch (NullPointerException e) {
                Debug.Log.e(TAG, "Null Pointer Exception in readImage(), filename fail:" + filename);
                e.printStackTrace();
                return bitmap;
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fullFileSpec);
                if(SPEW) 
                    Debug.Log.d(TAG, "opening filestream succeeded:" + fis.toString() );
            } catch (FileNotFoundException e) {
                    Debug.Log.e(TAG, "FileNotFoundException in readImage(), filename:" + filename);
                e.printStackTrace();
                return bitmap;
            }
            // A non-null rect receives the image's padding, and options controls sampling and
            // config; decodeStream returns null when the data cannot be decoded or when options
            // asks only for bounds.
            bitmap = BitmapFactory.decodeStream(fis, rect, options);

            if(SPEW) 
                Debug.Log.d(TAG, "Successfully read bitmap image");

            try {
                // Unlike writeBitmap, a failed close is only logged, and the decoded bitmap is
                // still returned.
                fis.close();
                if(SPEW) 
                    Debug.Log.d(TAG, "Closing FileInputStream succeeded");
            } catch (IOException e) {
                Debug.Log.e(TAG, "IOException in readImage(), while trying to close:" + filename);
                e.printStackTrace();
            }
        } else {
            Debug.Log.e(TAG, "readImage() returning due to null parameter");
        }

        return bitmap;
    }



    /**
     * Returns options carrying the cached image's outWidth, outHeight and outMimeType, or null for
     * null arguments or an absent or unreadable file.
     */
    public static BitmapFactory.Options decodeBitmap(Context context, String filename) {
        BitmapFactory.Options bmOptions = null;
        
        if ( (context != null) && (filename != null) ) {
            File fullFileSpec;
            try {
                fullFileSpec = new File(context.getCacheDir(), filename);
                if(SPEW) 
                    Debug.Log.d(TAG, "opening fileSpec succeeded:" + fullFileSpec.getAbsolutePath() );

                if (!fullFileSpec.canRead() || !fullFileSpec.exists()) {
                    return bmOptions;
                }
            } catch (NullPointerException e) {
                Debug.Log.e(TAG, "Null Pointer Exception in readImage(), filename fail:" + filename);
                e.printStackTrace();
                return bmOptions;
            }

            // only the bitmap bounds are decoded, no pixels are allocated
            bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            // In bounds-only mode the returned Bitmap is null, so it is discarded and the results
            // are read from bmOptions; if the file cannot be decoded, outWidth is set to -1.
            BitmapFactory.decodeFile(fullFileSpec.getAbsolutePath(), bmOptions);

        } else {
            Debug.Log.e(TAG, "readImage() returning due to null parameter");
        }
        return bmOptions;
    }



    private SIFileUtils() {
        // no one can ever construct this object
    }

}
