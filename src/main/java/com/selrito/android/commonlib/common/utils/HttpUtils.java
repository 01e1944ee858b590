/*
 * Downloads the body of a URL over HttpURLConnection into a byte array, with wrappers that turn it
 * into a String or first build a GET query string. sendGet calls getUrlString, and getUrlString
 * calls getUrlBytes. At each level, failures are logged through LogUtils and come back as null
 * rather than as exceptions.
 */
package com.selrito.android.commonlib.common.utils;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {

    private static final String TAG = "HttpUtils";

    /**
     * A response code other than 200 becomes an IOException, which the catch logs before the
     * method returns null. The finally block disconnects on both the success and the failure path.
     */
    public static byte[] getUrlBytes(String urlSpec) {
        try {
            URL url = new URL(urlSpec);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(connection.getResponseMessage() +
                            ": with " +
                            urlSpec);
                }
                int bytesRead;
                byte[] buffer = new byte[1024];

                // The loop ends when read returns -1 at end of stream, and also on a 0-byte read.
                while ((bytesRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }
                out.close();
                return out.toByteArray();
            } finally {
                connection.disconnect();
            }
        } catch (IOException ioE) {
            LogUtils.e(TAG, "getUrlBytes", ioE);
        }
        return null;
    }

    /**
     * Null when getUrlBytes fails.
     */
    public static String getUrlString(String urlSpec) {
        byte[] bytes = getUrlBytes(urlSpec);
        // new String uses the platform default charset.
        return bytes == null ? null : new String(bytes);
    }

    public static String sendGet(String urlPre, Map<String, Object> params) {
        try {
            Uri.Builder builder = Uri.parse(urlPre).buildUpon();
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    // Appending "" turns each value into its toString form, so a null value is
                    // sent as the text "null".
                    builder.appendQueryParameter(key, params.get(key) + "");
                }
            }
            return getUrlString(builder.build().toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "sendGet", e);
        }
        return null;
    }

}
