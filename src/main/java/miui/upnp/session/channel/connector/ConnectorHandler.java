/*
 * Callback a Connector uses to report that its channel has closed.
 */
package miui.upnp.session.channel.connector;

public interface ConnectorHandler {
    void onConnectorClosed();
}
