/*
 * Reads an entire InputStream as UTF-8 text into a String, 1024 characters at a time. Read and
 * close errors are logged, not thrown, so the caller receives whatever text was read before the
 * failure. Closing the reader in the finally block also closes the wrapped stream.
 */
package com.zendatro.weathercastermini.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public final class StreamToString {

    private static String TAG = "StreamToString";

    public static String convert(InputStream stream) {
        final int CSIZE = 1024;
        final Writer writer = new StringWriter();

        try {
            final Reader reader = new InputStreamReader(new BufferedInputStream(stream), "UTF-8");
            try {
                final char[] buf = new char[CSIZE];
                int read;
                try {
                    // A return of -1 signals end of stream, and each chunk copies only the read
                    // characters.
                    while ((read = reader.read(buf)) != -1) {
                        writer.write(buf, 0, read);
                    }
                } catch (IOException e) {
                    Debug.Log.e(TAG, e.getMessage(), e);
                }
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    Debug.Log.e(TAG, e.getMessage(), e);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Debug.Log.e(TAG, e.getMessage(), e);
        }
        // Reached even after a logged failure, returning the partial or empty text.
        return writer.toString();
    }

    private StreamToString() {
        // no one can ever construct this object
    }

}
