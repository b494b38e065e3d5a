/*
 * Contract for fetching the document at a URL as an input stream.
 */
package miui.upnp.factory.loader;

import java.io.InputStream;

public interface DocumentLoader {
    InputStream getStream(String url);
}
