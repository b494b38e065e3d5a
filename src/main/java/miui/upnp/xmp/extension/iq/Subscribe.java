/*
 * IQ extension named subscribe in urn:bxmp:event. A set request carries a device id, a service id
 * and a timeout, and the result adds a subscriptionId. parse copies the received JSON body into
 * the fields according to the packet type. toBytes writes them back into the body before
 * ExtensionIQ encodes the packet.
 */
package miui.upnp.xmp.extension.iq;

import miui.upnp.xmp.packet.iq.ExtensionIQ;
import miui.upnp.xmp.packet.iq.IQ;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscribe extends ExtensionIQ {
    public static final String NAME = "subscribe";
    public static final String NAMESPACE = "urn:bxmp:event";

    private String deviceId;
    private String serviceId;
    private String subscriptionId;
    /**
     * Stays 0 unless it is set or present in a parsed body, because optInt returns 0 for a missing
     * key.
     */
    private int timeout;

    public Subscribe() {
        super();
        setName(NAME);
        setNamespace(NAMESPACE);
    }

    /**
     * Set reads the ids and the timeout, and result also reads subscriptionId. Error reads only
     * the ids and takes its code and description from the parameters. Malformed JSON returns false
     * before the header is touched; for any other type the header is set but false is returned.
     */
    @Override
    public boolean parse(String id, IQ.Type type, String name, String namespace, String body,
                         int errorCode, String errorDescription) {
        boolean result = false;

        try {
            JSONObject json = new JSONObject(body);

            setType(type);
            setId(id);
            setName(name);
            setNamespace(namespace);
            switch (type) {
                case set:
                    deviceId = json.optString("deviceId");
                    serviceId = json.optString("serviceId");
                    timeout = json.optInt("timeout");
                    result = true;
                    break;
                case result:
                    deviceId = json.optString("deviceId");
                    serviceId = json.optString("serviceId");
                    timeout = json.optInt("timeout");
                    subscriptionId = json.optString("subscriptionId");
                    result = true;
                    break;
                case error:
                    deviceId = json.optString("deviceId");
                    serviceId = json.optString("serviceId");
                    setErrorCode(errorCode);
                    setErrorDescription(errorDescription);
                    result = true;
                    break;
                default:
                    // must be one of these types
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * For each type, writes exactly the keys that parse reads. A String field that was never set
     * stays null, and put then omits its key, while the int timeout is always written for set and
     * result.
     */
    @Override
    public byte[] toBytes() {
        JSONObject body = new JSONObject();
        try {
            switch (getType()) {
                case set:
                    body.put("deviceId", deviceId);
                    body.put("serviceId", serviceId);
                    body.put("timeout", timeout);
                    break;
                case result:
                    body.put("deviceId", deviceId);
                    body.put("serviceId", serviceId);
                    body.put("timeout", timeout);
                    body.put("subscriptionId", subscriptionId);
                    break;
                case error:
                    body.put("deviceId", deviceId);
                    body.put("serviceId", serviceId);
                    break;
                default:
                    // ignore other type
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setBody(body.toString());
        return super.toBytes();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}
