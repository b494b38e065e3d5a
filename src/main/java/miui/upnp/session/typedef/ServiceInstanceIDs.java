/*
 * Maps service ids to integer instance ids and carries them as a JSON object string. toString
 * writes each entry as a key with a number value. parse reads such an object back, adding to the
 * current map rather than replacing it.
 */
package miui.upnp.session.typedef;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInstanceIDs {

    private Map<String, Integer> instanceIDs = new HashMap<>();

    public Map<String, Integer> getList() {
        return instanceIDs;
    }

    public void set(String serviceId, int instanceId) {
        instanceIDs.put(serviceId, instanceId);
    }

    /**
     * Unboxes the stored Integer, so an id that was never set throws NullPointerException instead
     * of giving a default.
     */
    public int getInstanceId(String serviceId) {
        return instanceIDs.get(serviceId);
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Integer> entry : instanceIDs.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    public boolean parse(String valueString) {
        try {
            JSONObject jsonObject = new JSONObject(valueString);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // optInt stores 0 for a value that is not a number, so {"a":"x"} gives a=0 and
                // still returns true. False comes only when the text is not a JSON object, and the
                // map is then unchanged.
                int value = jsonObject.optInt(key);
                instanceIDs.put(key, value);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
