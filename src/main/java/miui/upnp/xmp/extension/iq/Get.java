/*
 * IQ extension named get in urn:bxmp:document. A get request carries a uri and its result carries
 * the content, each inside a JSON body. parse fills the header fields and the field for the
 * packet's type. toBytes writes that field into the body and lets ExtensionIQ encode the packet.
 */
package miui.upnp.xmp.extension.iq;

import miui.upnp.xmp.packet.iq.ExtensionIQ;
import miui.upnp.xmp.packet.iq.IQ;

import org.json.JSONException;
import org.json.JSONObject;

public class Get extends ExtensionIQ {
    public static final String NAME = "get";
    public static final String NAMESPACE = "urn:bxmp:document";

    private String uri;
    private String content;

    public Get() {
        super();
        setName(NAME);
        setNamespace(NAMESPACE);
    }

    /**
     * Returns false for malformed JSON, before any header field is set, and for types other than
     * get, result and error. optString turns a missing key into an empty string. An error packet
     * takes its code and description from the parameters, not from the body.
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
                case get:
                    uri = json.optString("uri");
                    result = true;
                    break;
                case result:
                    content = json.optString("content");
                    result = true;
                    break;
                case error:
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
     * Error packets and all other types produce an empty {} body.
     */
    @Override
    public byte[] toBytes() {
        JSONObject body = new JSONObject();
        try {
            switch (getType()) {
                case get:
                    body.put("uri", uri);
                    break;
                case result:
                    body.put("content", content);
                    break;
                default:
                    // ignore other types
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setBody(body.toString());
        return super.toBytes();
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
