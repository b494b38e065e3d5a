/*
 * Holds a generic IQ packet and converts it to and from JSON. Its fields are the id, type, name,
 * namespace, a string body, and an error code and description. The parsing constructor validates
 * the query JSON and the type string, reads error details only for error packets, and keeps the
 * body as raw text. toBytes does the reverse, nesting name, ns and body under "query" and adding
 * an "error" object only for the error type. IQHandlerManager builds one IQ per incoming packet
 * and hands it to IQHelper for typed parsing.
 */
package miui.upnp.xmp.packet.iq;

import android.text.TextUtils;

import miui.upnp.xmp.exception.XmpException;

import org.json.JSONException;
import org.json.JSONObject;

public class IQ {
    public static final String NAME = "iq";

    /**
     * The constant names are the wire strings, since the constructor uses valueOf and toBytes uses
     * toString, so renaming a constant changes the protocol.
     */
    public enum Type {
        set, get, result, error
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    private String id;
    private String name;
    private String namespace;
    private Type type;
    private String body;

    public IQ() {
    }

    /**
     * Throws XmpException for a null query, a query that is not JSON, an empty "name" or "ns", or
     * a type string that matches no constant; id is not checked. For example, "get" gives
     * Type.get, while "GET" is rejected because valueOf is case-sensitive.
     */
    public IQ(String id, String type, String query, String error) throws XmpException {
        if (query == null) {
            throw new XmpException("query is null");
        }
        try {
            JSONObject jsonObject = new JSONObject(query);
            name = jsonObject.optString("name");
            if (TextUtils.isEmpty(name)) {
                throw new XmpException("name invalid");
            } else {
                namespace = jsonObject.optString("ns");
                if (TextUtils.isEmpty(namespace)) {
                    throw new XmpException("ns invalid");
                }
                this.id = id;
                try {
                    this.type = Type.valueOf(type);
                } catch (IllegalArgumentException e) {
                    throw new XmpException("type invalid: " + type);
                }
                if (this.type == Type.error) {
                    // A non-JSON error string makes parseError throw JSONException, which the
                    // outer catch reports as "json invalid". A null error leaves the code at 0 and
                    // the description null.
                    parseError(error);
                }
                // optString gives "" when body is absent, and if body is a nested JSON object it
                // returns that object's JSON text.
                setBody(jsonObject.optString("body"));
            }
        } catch (JSONException e) {
            throw new XmpException("json invalid");
        }
    }

    /**
     * type must be set before this is called, because type.toString() on null throws
     * NullPointerException.
     */
    public byte[] toBytes() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject query = new JSONObject();
            query.put("name", name);
            query.put("ns", namespace);
            query.put("body", body);

            jsonObject.put("name", NAME);
            jsonObject.put("type", type.toString());
            jsonObject.put("id", id);
            jsonObject.put("query", query);
            if (type == Type.error) {
                jsonObject.put("error", toError());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString().getBytes();
    }

    /**
     * A null type is neither a request nor a response.
     */
    public boolean isRequest() {
        return type == Type.get || type == Type.set;
    }

    public boolean isResponse() {
        return type == Type.result || type == Type.error;
    }

    private int errorCode;
    private String errorDescription;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String description) {
        this.errorDescription = description;
    }

    private boolean parseError(String error) throws JSONException {
        if (error != null) {
            JSONObject jsonObject = new JSONObject(error);
            errorCode = jsonObject.optInt("code");
            errorDescription = jsonObject.optString("description");
        }
        return false;
    }

    private JSONObject toError() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", errorCode);
            jsonObject.put("description", errorDescription);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
