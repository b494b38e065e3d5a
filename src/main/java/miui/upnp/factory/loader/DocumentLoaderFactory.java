package miui.upnp.factory.loader;

/**
 * Builds the DocumentLoader for a DocumentLoaderType.
 */
public class DocumentLoaderFactory {

    private DocumentLoaderFactory() {

    }

    /**
     * Returns null for CACHE, which has no loader: DocumentManager opens file paths itself.
     */
    public static DocumentLoader create(DocumentLoaderType type) {
        DocumentLoader loader = null;

        switch (type) {
            case HTTP:
                loader = new HttpDocumentLoader();
                break;
        }

        return loader;
    }
}
