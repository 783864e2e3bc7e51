/*
 * Builds a multipart/form-data POST body by hand over an HttpURLConnection and returns the
 * server's reply. It writes each field as a part, then each file streamed from disk, then the
 * closing boundary. It then reads the status code and the body text into a Response. Any
 * IOException is logged and reported as a null result, and the connection is disconnected on every
 * path.
 */
package com.zendatro.weathercastermini.net;

import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.StreamToString;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts form fields and files as multipart/form-data.
 */
public final class HttpPostUtil {

    public static final String TAG = Debug.getTag(HttpPostUtil.class);
    private static final String CRLF = "\r\n";

    /** A file to send under a form field. */
    public static class FileAttachment {
        /**
         * Path of the file to read. Only its last name component is sent, as the part's filename.
         */
        public final String mPath;
        /**
         * Written as given into the part's Content-Type header.
         */
        public final String mContentType;
        public final String mFormField;

        public FileAttachment(String path, String contentType, String formField) {
            mPath = path;
            mContentType = contentType;
            mFormField = formField;
        }
    }

    /** Status code and body of a finished post. */
    public static class Response {
        private final int mResponseCode;
        private final String mResponseBody;

        Response(int responseCode, String responseBody) {
            mResponseCode = responseCode;
            mResponseBody = responseBody;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public String getResponseBody() {
            return mResponseBody;
        }
    }

    /**
     * Posts the fields, then the files, to url; run it off the UI thread.
     *
     * @return the response, or null if the post could not be made.
     */
    public static Response postMultipartData(String url, List<FileAttachment> files, List<NameValuePair> params) {
        // The boundary's suffix is the current time in milliseconds, so it differs between calls
        // made in different milliseconds.
        String boundary = "----WeatherCasterBoundary" + System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            for (NameValuePair param : params) {
                // Each field part is the delimiter line, the disposition header, a blank line,
                // then the value. A null value is sent as an empty string.
                write(out, "--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + param.getName()
                        + "\"" + CRLF + CRLF + (param.getValue() != null ? param.getValue() : "") + CRLF);
            }
            for (FileAttachment file : files) {
                File source = new File(file.mPath);
                write(out, "--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + file.mFormField
                        + "\"; filename=\"" + source.getName() + "\"" + CRLF
                        + "Content-Type: " + file.mContentType + CRLF + CRLF);
                // File bytes are copied raw, 4096 at a time. A missing file throws
                // FileNotFoundException, which the catch below turns into a null result.
                InputStream in = new FileInputStream(source);
                try {
                    byte[] buffer = new byte[4096];
                    for (int count; (count = in.read(buffer)) != -1;) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
                // This CRLF ends the file part, so the next delimiter starts on its own line.
                write(out, CRLF);
            }
            // A delimiter followed by "--" closes the body. Closing the stream flushes the
            // buffered bytes before getResponseCode reads the reply.
            write(out, "--" + boundary + "--" + CRLF);
            out.close();

            int code = connection.getResponseCode();
            // For statuses of 400 and up, the body comes from the error stream. That stream may be
            // null, in which case the body is an empty string.
            InputStream body = code < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getInputStream() : connection.getErrorStream();
            return new Response(code, body != null ? StreamToString.convert(body) : "");
        } catch (IOException e) {
            Debug.Log.e(TAG, "Multipart post to " + url + " failed: " + e.getMessage(), e);
            // Callers must check for null before reading the code or the body.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Field names, values and headers are all sent as UTF-8 bytes.
     */
    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    private HttpPostUtil() {}
}
