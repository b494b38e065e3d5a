/*
 * Callback interface that is told each new P2P connection status.
 */
package miui.upnp.external.wifi.p2p.listener;

public interface P2pConnectionListener {
    void onP2pConnectionStatusChanged(P2pConnectionStatus status);
}
