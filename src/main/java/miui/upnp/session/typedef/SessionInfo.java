/*
 * Holds one session's state. Its own id, the peer's id, its direction and an address are kept as
 * string values in a FieldList keyed by SessionInfoDefinition, while capabilities live in a plain
 * list. The constructor registers all four fields with null before the typed getters and setters
 * use them. Direction is stored as its lowercase string and converted back when read.
 */
package miui.upnp.session.typedef;

import java.util.ArrayList;
import java.util.List;

import miui.upnp.typedef.field.FieldList;

public class SessionInfo {

    private FieldList fields = new FieldList();

    private List<SessionCapability> capabilities = new ArrayList<>();

    public SessionInfo() {
        initialize();
    }

    public String getSessionId() {
        return (String) fields.getValue(SessionInfoDefinition.SessionId);
    }

    public boolean setSessionId(String sessionId) {
        return fields.setValue(SessionInfoDefinition.SessionId, sessionId);
    }

    public String getPeerSessionId() {
        return (String) fields.getValue(SessionInfoDefinition.PeerSessionId);
    }

    public boolean setPeerSessionId(String sessionId) {
        return fields.setValue(SessionInfoDefinition.PeerSessionId, sessionId);
    }

    /**
     * Any stored string that matches no Direction name, null included, reads as UNKNOWN.
     */
    public Direction getDirection() {
        return Direction.value((String) fields.getValue(SessionInfoDefinition.Direction));
    }

    /**
     * A null direction throws NullPointerException at toString. The boolean is whatever
     * FieldList.setValue reports.
     */
    public boolean setDirection(Direction direction) {
        return fields.setValue(SessionInfoDefinition.Direction, direction.toString());
    }

    public String getAddress() {
        return (String) fields.getValue(SessionInfoDefinition.Address);
    }

    public boolean setAddress(String address) {
        return fields.setValue(SessionInfoDefinition.Address, address);
    }

    /**
     * Returns the live list, so changes made through it show up in this object.
     */
    public List<SessionCapability> getCapabilities() {
        return capabilities;
    }

    public void addCapability(SessionCapability sessionCapability) {
        capabilities.add(sessionCapability);
    }

    public void addCapabilities(List<SessionCapability> sessionCapabilities) {
        capabilities.addAll(sessionCapabilities);
    }

    private void initialize() {
        fields.initField(SessionInfoDefinition.SessionId, null);
        fields.initField(SessionInfoDefinition.PeerSessionId, null);
        fields.initField(SessionInfoDefinition.Direction, null);
        fields.initField(SessionInfoDefinition.Address, null);
    }

    public enum Direction {

        UNKNOWN("unknown"),
        INPUT("input"),
        OUTPUT("output");

        private String string;

        private Direction(String value) {
            string = value;
        }

        public String toString() {
            return string;
        }

        public static Direction value(String valueString) {
            Direction[] values = Direction.values();
            for (Direction type : values) {
                if (type.toString().equals(valueString)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
