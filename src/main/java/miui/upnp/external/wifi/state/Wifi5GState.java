/*
 * Stages of a switching process, from UNKNOWN through READY to SWITCHED.
 */
package miui.upnp.external.wifi.state;

public enum Wifi5GState {
    UNKNOWN,
    READY,
    SWITCHING,
    SWITCHED;
}
