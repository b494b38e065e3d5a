package miui.upnp.factory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import miui.upnp.factory.loader.DocumentLoader;
import miui.upnp.factory.loader.DocumentLoaderFactory;
import miui.upnp.factory.loader.DocumentLoaderType;

public class DocumentManager {
    private static final String TAG = "DocumentManager";
    private static final int RETRY_TIMES = 3;

    private DocumentManager(){

    }

    public static InputStream getDocument(String url) {
        InputStream is = null;
        // url must not be null, because startsWith would throw a NullPointerException.
        if(url.startsWith("http://")) {
            DocumentLoader loader = DocumentLoaderFactory.create(DocumentLoaderType.HTTP);

            // Up to three attempts, stopping at the first non-null stream; if all three return
            // null, is stays null.
            for(int i = 0; i < RETRY_TIMES; i++) {
                is = loader.getStream(url);
                if(is != null) {
                    break;
                }
            }
        } else {
            try {
                is = new FileInputStream(url);
            } catch (FileNotFoundException e) {
                // A missing file is only printed, so the caller gets null.
                e.printStackTrace();
            }
        }

        return is;
    }
}
