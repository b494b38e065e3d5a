/*
 * Callback a host uses to report that it has closed.
 */
package miui.upnp.session.channel.host;

public interface HostHandler {
    void onHostClosed();
}
