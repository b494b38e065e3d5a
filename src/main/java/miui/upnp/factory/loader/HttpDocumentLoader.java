package miui.upnp.factory.loader;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads a document with an HTTP GET over HttpURLConnection.
 */
public class HttpDocumentLoader implements DocumentLoader {
    private static final String TAG = HttpDocumentLoader.class.getSimpleName();
    private static final int TIMEOUT_MS = 5000;

    /**
     * Returns the response body, or null on an error status (getInputStream throws for it) or an
     * I/O error.
     */
    @Override
    public InputStream getStream(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            return conn.getInputStream();
        } catch (IOException e) {
            Log.d(TAG, "getStream failed: " + e + " " + url);
            return null;
        }
    }
}
