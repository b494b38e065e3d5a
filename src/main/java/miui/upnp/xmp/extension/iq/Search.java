/*
 * IQ extension named search in urn:bxmp:device. A get request lists filter strings and its result
 * lists location strings, each carried as a JSON array. parse appends the array for the packet's
 * type to the matching list, and toBytes turns that list back into an array. addFilter and
 * addLocation build the lists before sending.
 */
package miui.upnp.xmp.extension.iq;

import java.util.ArrayList;
import java.util.List;

import miui.upnp.xmp.packet.iq.ExtensionIQ;
import miui.upnp.xmp.packet.iq.IQ;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends ExtensionIQ {
    public static final String NAME = "search";
    public static final String NAMESPACE = "urn:bxmp:device";

    /**
     * Both lists are created empty in the constructor and only ever grow; parse appends to them
     * and does not replace them.
     */
    private List<String> filters;
    private List<String> locations;

    public Search() {
        super();

        filters = new ArrayList<>();
        locations = new ArrayList<>();

        setName(NAME);
        setNamespace(NAMESPACE);
    }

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
                    JSONArray filtersArray = json.optJSONArray("filters");
                    // A missing array still counts as success and leaves the list unchanged.
                    if (filtersArray != null) {
                        for (int i = 0; i < filtersArray.length(); i++) {
                            // Each element is cast to String, so the array is expected to hold
                            // only strings.
                            String filter = (String)filtersArray.get(i);
                            filters.add(filter);
                        }
                    }
                    result = true;
                    break;
                case result:
                    JSONArray locationsArray = json.optJSONArray("locations");
                    if (locationsArray != null) {
                        for (int i = 0; i < locationsArray.length(); i++) {
                            String location = (String)locationsArray.get(i);
                            locations.add(location);
                        }
                    }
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
     * A new array is filled on each call, so a get with no filters sends {"filters":[]}. Error
     * packets and all other types send {}.
     */
    @Override
    public byte[] toBytes() {
        JSONObject body = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            switch (getType()) {
                case get:
                    for (String filter : filters) {
                        array.put(filter);
                    }
                    body.put("filters", array);
                    break;
                case result:
                    for (String location : locations) {
                        array.put(location);
                    }
                    body.put("locations", array);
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

    /**
     * Returns the list itself, so changes made through it show up in the next toBytes.
     */
    public List<String> getFilters() {
        return filters;
    }

    public void addFilter(String filter) {
        filters.add(filter);
    }

    public List<String> getLocations() {
        return locations;
    }

    public void addLocation(String location) {
        locations.add(location);
    }
}
