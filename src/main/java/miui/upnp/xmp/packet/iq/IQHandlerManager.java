/*
 * Dispatches incoming IQ packets to IQHandlers keyed by "namespace#element". handle parses the raw
 * fields into an IQ, finds the handler, builds the typed packet through IQHelper and passes it on.
 * The first addHandler registers request handlers. The ExtensionIQ overload registers a response
 * handler for an outgoing packet, and this must happen before its reply arrives.
 */
package miui.upnp.xmp.packet.iq;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import miui.upnp.typedef.error.UpnpError;
import miui.upnp.xmp.IXmpConnection;
import miui.upnp.xmp.exception.XmpException;

public class IQHandlerManager {
    private static final String TAG = IQHandlerManager.class.getSimpleName();

    private Map<String, IQHandler> handlers = new HashMap<String, IQHandler>();

    public synchronized void clear() {
        handlers.clear();
    }

    public synchronized void handle(IXmpConnection connection, String id, String type, String query, String error) throws XmpException {
        // An XmpException from parsing, handler lookup or IQHelper reaches the caller before any
        // reply is sent.
        IQ iq = new IQ(id, type, query, error);
        IQHandler handler = getHandler(iq.getName(), iq.getNamespace());
        ExtensionIQ packet = IQHelper.getExtensionIQ(handler.getClazz(), iq);
        if (packet != null) {
            handler.handle(connection, packet);
        } else {
            switch (iq.getType()) {
                case set:
                case get:
                    // A bad request is answered by turning the same IQ into an error reply, which
                    // keeps its original id, name and namespace.
                    iq.setType(IQ.Type.error);
                    iq.setErrorCode(UpnpError.INVALID_ARGUMENT.getCode());
                    iq.setErrorDescription("params invalid");
                    connection.sendIQ(iq);
                    break;
                case result:
                    Log.d(TAG, "invalid result");
                    break;
                case error:
                    Log.d(TAG, "invalid error");
                    break;
            }
        }
    }

    public synchronized void addHandler(IQHandler handler) {
        // For example, namespace "urn:x" and element "foo" give the key "urn:x#foo", and
        // getHandler and the overload below build the same key.
        String name = String.format("%s#%s", handler.getNamespace(), handler.getElement());
        IQHandler h = handlers.get(name);
        if (h == null) {
            handlers.put(name, handler);
        } else {
            // For an existing key only the request handler is replaced, and the stored class and
            // pending response handlers are kept.
            h.setRequestHandler(handler.getRequestHandler());
        }
    }

    /**
     * Throws XmpException when no handler is registered for the pair.
     */
    public IQHandler getHandler(String element, String namespace) throws XmpException {
        String name = String.format("%s#%s", namespace, element);
        IQHandler handler = handlers.get(name);
        if (handler == null) {
            throw new XmpException("IQHandler not found: " + name);
        }
        return handler;
    }

    public synchronized void addHandler(ExtensionIQ iq, IQResponseHandler responseHandler) {
        String name = String.format("%s#%s", iq.getNamespace(), iq.getName());
        IQHandler handler = handlers.get(name);
        if (handler == null) {
            // Uses the outgoing packet's own runtime class, so the reply is parsed into the same
            // type.
            handler = new IQHandler(iq.getName(), iq.getNamespace(), iq.getClass());
            handlers.put(name, handler);
        }
        handler.addResponseHandler(iq.getId(), responseHandler);
    }
}
