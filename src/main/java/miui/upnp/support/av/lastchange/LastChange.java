package miui.upnp.support.av.lastchange;

import java.util.HashMap;
import java.util.Map;

/**
 * One LastChange Event document: its namespace, and for each instance id the changed state
 * variables by name with their values.
 */
public class LastChange {

    private String namespace;
    private Map<String, Map<String, String>> changedMap = new HashMap<String, Map<String, String>>();

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public Map<String, Map<String, String>> getChangedMap() {
        return changedMap;
    }
}
