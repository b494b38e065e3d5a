/*
 * Notified with a session id when that session's channel closes.
 */
package miui.upnp.session;

public interface UpnpSessionListener {
    void onSessionDestroy(String sessionId);
}
