/*
 * Declares the four string-typed field definitions, named "sessionId", "peerSessionId",
 * "direction" and "address". SessionInfo registers these shared static definitions in its
 * FieldList and uses them as keys to get and set each value.
 */
package miui.upnp.session.typedef;

import miui.upnp.typedef.datatype.DataType;
import miui.upnp.typedef.field.FieldDefinition;

public class SessionInfoDefinition {

    private static final String SESSION_ID = "sessionId";
    private static final String PEER_SESSION_ID = "peerSessionId";
    private static final String DIRECTION = "direction";
    private static final String ADDRESS = "address";

    public static FieldDefinition SessionId = new FieldDefinition(SESSION_ID, DataType.STRING);
    public static FieldDefinition PeerSessionId = new FieldDefinition(PEER_SESSION_ID, DataType.STRING);
    public static FieldDefinition Direction = new FieldDefinition(DIRECTION, DataType.STRING);
    public static FieldDefinition Address = new FieldDefinition(ADDRESS, DataType.STRING);
}
