package miui.upnp.factory.loader;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a document with an HTTP GET over HttpURLConnection.
 */
public class HttpDocumentLoader implements DocumentLoader {
    private static final String TAG = HttpDocumentLoader.class.getSimpleName();
    private static final int TIMEOUT_MS = 5000;

    /**
     * Returns the body of a 200 response, or null on any other status or an I/O error.
     */
    @Override
    public InputStream getStream(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "getStream failed: " + conn.getResponseCode() + " " + url);
                conn.disconnect();
                return null;
            }
            return conn.getInputStream();
        } catch (IOException e) {
            Log.d(TAG, "getStream failed: " + e + " " + url);
            return null;
        }
    }
}
