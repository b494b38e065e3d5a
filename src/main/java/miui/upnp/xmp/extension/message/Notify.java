/*
 * Parses and builds event-notification messages whose JSON body has the "urn:bxmp:event" namespace
 * and an "event" object. That object holds device, service and subscription ids plus a property
 * set. parse fills the fields from an incoming body. toBytes wraps the object built by toBody in
 * an envelope that carries the message name, a fixed "normal" type and the id. The setters let a
 * sender fill the same fields before serializing.
 */
package miui.upnp.xmp.extension.message;

import android.util.Log;

import miui.upnp.xmp.packet.message.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class Notify implements Message {
    private static final String TAG = "Notify";
    private static final String NAMESPACE = "urn:bxmp:event";

    private String id;
    private String deviceId;
    private String serviceId;
    private String subscriptionId;
    private JSONObject propertyset;

    /**
     * Returns false when the body is not JSON, "ns" differs or there is no "event" object. Fields,
     * id included, are assigned only once the namespace matches.
     */
    @Override
    public boolean parse(String id, String body) {
        boolean result = false;

        try {
            JSONObject jsonObject = new JSONObject(body);
            String namespace = jsonObject.optString("ns");
            if (!NAMESPACE.equals(namespace)) {
                Log.d(TAG, "ns invalid: " + namespace);
            } else {
                // getJSONObject throws JSONException when "event" is missing or not an object, and
                // the catch below turns that into a false return.
                JSONObject event = jsonObject.getJSONObject("event");
                // optString yields "" for a missing key, so absent ids parse as empty strings
                // rather than null.
                deviceId = event.optString("deviceId");
                serviceId = event.optString("serviceId");
                subscriptionId = event.optString("subscriptionId");
                // optJSONObject returns null when "propertyset" is absent or not an object.
                propertyset = event.optJSONObject("propertyset");
                this.id = id;
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public byte[] toBytes() {
        JSONObject jsonObject = new JSONObject();
        try {
            // NAME is not declared here, so it comes from the Message interface.
            jsonObject.put("name", NAME);
            jsonObject.put("type", "normal");
            jsonObject.put("id",id);
            jsonObject.put("body",toBody());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put fails, the partly filled object is still serialized. getBytes uses the platform
        // default charset.
        return jsonObject.toString().getBytes();
    }

    private JSONObject toBody() throws JSONException {
        JSONObject event = new JSONObject();
        // In org.json, putting a null value removes the key, so unset fields are left out of the
        // event object rather than written as null.
        event.put("deviceId", deviceId);
        event.put("serviceId", serviceId);
        event.put("subscriptionId", subscriptionId);
        event.put("propertyset", propertyset);

        JSONObject body = new JSONObject();
        body.put("ns", NAMESPACE);
        body.put("event", event);
        return body;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public JSONObject getPropertyset() {
        return propertyset;
    }

    public void setPropertyset(JSONObject propertyset) {
        this.propertyset = propertyset;
    }
}
