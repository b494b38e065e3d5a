/*
 * Serves a small UPnP description from a JDK HttpServer on an ephemeral loopback port. It checks
 * that DocumentManager.getDocument returns that body for an HTTP URL and for a local file path,
 * and returns null after three requests that get a 404. The handler runs on the server's own
 * threads, so it counts requests for any other path in an AtomicInteger that the test thread reads
 * afterwards.
 */
package miui.upnp.factory;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentManagerTest {

    private static final String BODY = "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"/>";

    @Test(timeout = 20000)
    public void readsHttpDocumentAndFilePath() throws Exception {
        final AtomicInteger missing = new AtomicInteger();
        // Port 0 lets the system choose a free port. The base URL reads the real port back once
        // the server has started.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = BODY.getBytes(StandardCharsets.UTF_8);
            if (!exchange.getRequestURI().getPath().equals("/description.xml")) {
                missing.incrementAndGet();
                // A response length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals(BODY, read(DocumentManager.getDocument(base + "/description.xml")));
            // A failed status counts as a failed attempt: three tries, then null.
            assertNull(DocumentManager.getDocument(base + "/missing.xml"));
            assertEquals(3, missing.get());
        } finally {
            // stop(0) shuts down at once. It sits in finally so that a failed assertion still
            // releases the port.
            server.stop(0);
        }

        File file = File.createTempFile("description", ".xml");
        file.deleteOnExit();
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(BODY.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(BODY, read(DocumentManager.getDocument(file.getAbsolutePath())));
    }

    /**
     * Reads until read returns 0 or -1, then closes the stream itself. The bytes are decoded as
     * UTF-8 only once all are collected, so a character split across two reads stays whole.
     */
    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        for (int n; (n = is.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        is.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
