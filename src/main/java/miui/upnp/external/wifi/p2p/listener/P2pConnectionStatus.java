/*
 * Statuses a P2P connection can report, with UNDEFINED among them.
 */
package miui.upnp.external.wifi.p2p.listener;

public enum P2pConnectionStatus {
    UNDEFINED,
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    DISCONNECTING
}
