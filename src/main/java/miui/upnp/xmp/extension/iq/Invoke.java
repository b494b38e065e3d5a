/*
 * IQ extension named invoke in urn:bxmp:action. It names a device, a service and an action, and
 * carries a JSON object of arguments. parse reads a received set, result or error packet into the
 * fields. toBytes builds the JSON body from those fields for set and result, then passes encoding
 * to ExtensionIQ.
 */
package miui.upnp.xmp.extension.iq;

import miui.upnp.xmp.packet.iq.ExtensionIQ;
import miui.upnp.xmp.packet.iq.IQ;

import org.json.JSONException;
import org.json.JSONObject;

public class Invoke extends ExtensionIQ {
    public static final String NAME = "invoke";
    public static final String NAMESPACE = "urn:bxmp:action";

    private String deviceId;
    private String serviceId;
    private String action;
    /**
     * Null after parse when the body has no argumentList object.
     */
    private JSONObject argumentList;

    public Invoke() {
        super();
        setName(NAME);
        setNamespace(NAMESPACE);
    }

    /**
     * Set and result read the same four fields. Error reads the three identifiers but not the
     * arguments, and takes its code and description from the parameters. Malformed JSON returns
     * false before any header field is set, and a missing string key becomes an empty string.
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
                    action = json.optString("action");
                    // optJSONObject returns null when the key is missing or holds something other
                    // than an object.
                    argumentList = json.optJSONObject("argumentList");
                    result = true;
                    break;
                case result:
                    deviceId = json.optString("deviceId");
                    serviceId = json.optString("serviceId");
                    action = json.optString("action");
                    argumentList = json.optJSONObject("argumentList");
                    result = true;
                    break;
                case error:
                    deviceId = json.optString("deviceId");
                    serviceId = json.optString("serviceId");
                    action = json.optString("action");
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
     * Only set and result produce fields, so an error packet is sent with an empty {} body. With
     * org.json, passing a null field to put removes the key, so unset fields are left out of the
     * body.
     */
    @Override
    public byte[] toBytes() {
        JSONObject body = new JSONObject();
        try {
            switch (getType()) {
                case set:
                    body.put("deviceId", deviceId);
                    body.put("serviceId", serviceId);
                    body.put("action", action);
                    body.put("argumentList", argumentList);
                    break;
                case result:
                    body.put("deviceId", deviceId);
                    body.put("serviceId", serviceId);
                    body.put("action", action);
                    body.put("argumentList", argumentList);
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

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public JSONObject getArgumentList() {
        return argumentList;
    }

    public void setArgumentList(JSONObject argumentList) {
        this.argumentList = argumentList;
    }
}
