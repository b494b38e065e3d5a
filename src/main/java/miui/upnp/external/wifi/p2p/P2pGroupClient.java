/*
 * Declares the client side of a Wi-Fi P2P group: set up, connect to a group owner by address and
 * name, disconnect, tear down, and report its own MAC address and IP.
 */
package miui.upnp.external.wifi.p2p;

import miui.upnp.external.wifi.p2p.listener.P2pConnectionListener;

public interface P2pGroupClient {
    public void setListener(P2pConnectionListener listener);

    public boolean doInitialize();
    public boolean doConnect(String address, String name);

    public boolean doDisconnect();
    public boolean doDestroy();

    public String getMacAddress();
    public String getSelfIp();
}
