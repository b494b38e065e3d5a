/*
 * String constants for UPnP eventing XML: the event property-set namespace and its element names,
 * plus two LastChange metadata namespaces and the element and attribute names used inside
 * LastChange.
 */
package miui.upnp.schemas;

public class UpnpSchemas {

    public static final String LAST_CHANGE = "LastChange";

    public static class PropertySet {
        public static final String XMLNS_EVENT = "urn:schemas-upnp-org:event-1-0";

        public static final String PROPERTYSET = "propertyset";
        public static final String PROPERTY = "property";
    }

    public static class LastChange {
        public static final String XMLNS_AVT = "urn:schemas-upnp-org:metadata-1-0/AVT/";
        public static final String XMLNS_RCS = "urn:schemas-upnp-org:metadata-1-0/RCS/";

        public static final String EVENT = "Event";
        public static final String INSTANCE_ID = "InstanceID";
        /**
         * Attribute name on LastChange elements, as in InstanceID val="0".
         */
        public static final String ATTR_VAL = "val";
    }

}
