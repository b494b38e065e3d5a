/*
 * IQ extension named unsubscribe in urn:bxmp:event, the same namespace as Subscribe. It identifies
 * a subscription by device id, service id and subscription id. parse reads all three from the JSON
 * body for set, result and error alike, and toBytes writes all three for those same types before
 * ExtensionIQ encodes the packet.
 */
package miui.upnp.xmp.extension.iq;

import miui.upnp.xmp.packet.iq.ExtensionIQ;
import miui.upnp.xmp.packet.iq.IQ;

import org.json.JSONException;
import org.json.JSONObject;

public class Unsubscribe extends ExtensionIQ {
    public static final String NAME = "unsubscribe";
    public static final String NAMESPACE = "urn:bxmp:event";

    /**
     * After a successful parse none of these three is null, because optString turns a missing key
     * into an empty string.
     */
    private String deviceId;
    private String serviceId;
    private String subscriptionId;

    public Unsubscribe() {
        super();
        setName(NAME);
        setNamespace(NAMESPACE);
    }

    /**
     * Returns false for malformed JSON, leaving the header unchanged, and for types other than
     * set, result and error. An error packet takes its code and description from the parameters;
     * the body supplies only the ids.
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
                    subscriptionId = json.optString("subscriptionId");
                    result = true;
                    break;
                case result:
                    deviceId = json.optString("deviceId");
                    serviceId = json.optString("serviceId");
                    subscriptionId = json.optString("subscriptionId");
                    result = true;
                    break;
                case error:
                    deviceId = json.optString("deviceId");
                    serviceId = json.optString("serviceId");
                    subscriptionId = json.optString("subscriptionId");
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
     * Unlike Get, Invoke and Search, an error packet here keeps its ids in the body. Example: a
     * set with deviceId d1, serviceId s1 and subscriptionId x gives
     * {"deviceId":"d1","serviceId":"s1","subscriptionId":"x"}, with keys in whatever order
     * JSONObject produces.
     */
    @Override
    public byte[] toBytes() {
        JSONObject body = new JSONObject();
        try {
            switch (getType()) {
                case set:
                    body.put("deviceId", deviceId);
                    body.put("serviceId", serviceId);
                    body.put("subscriptionId", subscriptionId);
                    break;
                case result:
                    body.put("deviceId", deviceId);
                    body.put("serviceId", serviceId);
                    body.put("subscriptionId", subscriptionId);
                    break;
                case error:
                    body.put("deviceId", deviceId);
                    body.put("serviceId", serviceId);
                    body.put("subscriptionId", subscriptionId);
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

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}
