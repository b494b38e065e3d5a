package miui.upnp.typedef.device;

/**
 * An action argument: its name, direction and the state variable that gives its data type.
 */
public class Argument {

    private final String name;
    private final Direction direction;
    private final String relatedProperty;

    public Argument(String name, Direction direction, String relatedProperty) {
        this.name = name;
        this.direction = direction;
        this.relatedProperty = relatedProperty;
    }

    public String getName() {
        return name;
    }

    public Direction getDirection() {
        return direction;
    }

    public String getRelatedProperty() {
        return relatedProperty;
    }

    /**
     * Wire names are "in" and "out", as in an SCPD's direction element.
     */
    public enum Direction {
        IN("in"),
        OUT("out");

        private final String value;

        Direction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * The direction with this wire name, or null.
         */
        public static Direction retrieveType(String value) {
            for (Direction direction : values()) {
                if (direction.value.equals(value)) {
                    return direction;
                }
            }
            return null;
        }
    }
}
