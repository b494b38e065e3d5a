/*
 * Chooses the capabilities a source and a sink can both use for a session. It intersects their
 * capability lists, then keeps only LAN entries when the two sides share a gateway hardware
 * address, or only P2P entries when they do not.
 */
package miui.upnp.session.typedef;

import android.util.Log;

public class SessionCapabilityUtil {

    private static final String TAG = "SessionCapabilityUtil";

    public static SessionCapabilities create(NetInterfaceInfos sourceNetInterfaceInfos,
                                             SessionCapabilities sourceCapabilities,
                                             NetInterfaceInfos sinkNetInterfaceInfos,
                                             SessionCapabilities sinkCapabilities) {
        SessionCapabilities result = new SessionCapabilities();

        Log.d(TAG, "Source SessionCapabilities: " + sourceCapabilities);
        Log.d(TAG, "Source NetworkInfos: " + sourceNetInterfaceInfos);
        Log.d(TAG, "Sink SessionCapabilities: " + sinkCapabilities);
        Log.d(TAG, "Sink NetworkInfos: " + sinkNetInterfaceInfos);

        String visibleGateway = sourceNetInterfaceInfos.getVisibleGateway(sinkNetInterfaceInfos);
        Log.d(TAG, "visible gateway: " + visibleGateway);

        SessionCapabilities intersection = sinkCapabilities.getIntersection(sourceCapabilities);
        for (SessionCapability sessionCapability : intersection) {
            if (visibleGateway != null) {
                if (sessionCapability.getChannelType() == ChannelType.LAN) {
                    result.add(sessionCapability);
                }
            } else {
                if (sessionCapability.getChannelType() == ChannelType.P2P) {
                    result.add(sessionCapability);
                }
            }
        }

        Log.e(TAG, "create: " + result);
        return result;
    }
}
