/*
 * Constants naming the elements and attributes of a UPnP service description (SCPD) XML document.
 * The nested classes follow the document's tree: scpd holds serviceStateTable with its
 * stateVariable entries, and actionList with action, argumentList and argument. Each class's TAG
 * is its element's name, and its other constants name the child elements or attributes read under
 * it.
 */
package miui.upnp.helper;

public class Scpd {
    public static final String TAG = "scpd";
    /**
     * Namespace expected on the scpd root element.
     */
    public static final String XMLNS = "urn:schemas-upnp-org:service-1-0";

    /**
     * These are inner classes, so an instance would need an enclosing Scpd, but their constants
     * are read statically, for example Scpd.ServiceStateTable.TAG.
     */
    public class ServiceStateTable {
        public static final String TAG = "serviceStateTable";

        public ServiceStateTable() {
        }

        public class StateVariable {
            public static final String TAG = "stateVariable";
            /**
             * In the UPnP schema sendEvents is an attribute of stateVariable, not a child element.
             */
            public static final String SENDEVENTS = "sendEvents";
            public static final String NAME = "name";
            public static final String DATATYPE = "dataType";
            public static final String DEFAULT_VALUE = "defaultValue";

            public StateVariable() {
            }

            /**
             * Names for the minimum, maximum and step bounds of a numeric variable.
             */
            public class AllowedValueRange {
                public static final String TAG = "allowedValueRange";
                public static final String MIN = "minimum";
                public static final String MAX = "maximum";
                public static final String STEP = "step";

                public AllowedValueRange() {
                }
            }

            /**
             * AllowedValue is the element repeated once for each permitted value.
             */
            public class AllowedValueList {
                public static final String TAG = "allowedValueList";
                public static final String AllowedValue = "allowedValue";

                public AllowedValueList() {
                }
            }
        }
    }

    public class ActionList {
        public static final String TAG = "actionList";

        public ActionList() {
        }

        public class Action {
            public static final String TAG = "action";
            public static final String NAME = "name";

            public Action() {
            }

            public class ArgumentList {
                public static final String TAG = "argumentList";

                public ArgumentList() {
                }

                public class Argument {
                    public static final String TAG = "argument";
                    public static final String NAME = "name";
                    /**
                     * Links an argument to a stateVariable of the same name in serviceStateTable,
                     * which supplies the argument's type.
                     */
                    public static final String RELATEDPROPERTY = "relatedStateVariable";
                    /**
                     * In the UPnP schema the value is "in" or "out".
                     */
                    public static final String DIRECTION = "direction";

                    public Argument() {
                    }
                }
            }
        }
    }
}
