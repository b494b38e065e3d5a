/*
 * Routes parsed ExtensionIQ packets for one name and namespace pair. Requests go to a single
 * request handler. Responses go to a one-shot handler registered under the packet id. The class is
 * kept so IQHelper can build the typed packet. The mutable handler fields are read and written
 * only under this object's lock.
 */
package miui.upnp.xmp.packet.iq;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import miui.upnp.xmp.IXmpConnection;

public class IQHandler {
    private static final String TAG = IQHandler.class.getSimpleName();

    private final String element;
    private final String namespace;
    /**
     * Must be an ExtensionIQ subclass with an accessible no-argument constructor, because IQHelper
     * instantiates it by reflection.
     */
    private final Class<?> clazz;

    private IQRequestHandler requestHandler;
    /**
     * Keyed by IQ id. Adding the same id twice replaces the earlier handler, and each entry is
     * removed once its response is delivered, so a later reply with that id is ignored.
     */
    private Map<String, IQResponseHandler> responseHandlers = new HashMap<String, IQResponseHandler>();

    public IQHandler(String element, String namespace, Class<?> clazz) {
        this.element = element;
        this.namespace = namespace;
        this.clazz = clazz;
    }

    public IQHandler(String element, String namespace, Class<?> clazz, IQRequestHandler requestHandler) {
        this.element = element;
        this.namespace = namespace;
        this.clazz = clazz;
        this.requestHandler = requestHandler;
    }

    public String getElement() {
        return element;
    }

    public String getNamespace() {
        return namespace;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public synchronized IQRequestHandler getRequestHandler() {
        return requestHandler;
    }

    public synchronized void setRequestHandler(IQRequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    public synchronized void addResponseHandler(String id, IQResponseHandler responseHandler) {
        responseHandlers.put(id, responseHandler);
    }

    /**
     * Callbacks run while this handler's lock is held. A request that arrives before a request
     * handler is set is dropped.
     */
    public synchronized void handle(IXmpConnection connection, ExtensionIQ iq) {
        if (iq.isRequest()) {
            if (requestHandler != null) {
                requestHandler.handleIqRequest(connection, iq);
            } else {
                Log.d(TAG, "IQRequestHandler not found, ignore this IQ");
            }
        } else {
            // Responses are matched to their handler only by id.
            IQResponseHandler responseHandler = responseHandlers.get(iq.getId());
            if (responseHandler != null) {
                responseHandler.handleIqResponse(connection, iq);
                // Removal comes after the callback returns, so if the callback throws, the entry
                // stays registered.
                responseHandlers.remove(iq.getId());
            } else {
                Log.d(TAG, "IQResponseHandler not found, ignore this IQ");
            }
        }
    }
}
