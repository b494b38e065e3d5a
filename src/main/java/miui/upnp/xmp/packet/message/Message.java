package miui.upnp.xmp.packet.message;

public interface Message {
    public static final String NAME = "message";

    public byte[] toBytes();
    
    /**
     * Called with one name/value pair at a time, so a message can be filled field by field.
     */
    public boolean parse(String name, String value);
}
