package miui.upnp.xmp.packet.message;

public interface Message {
    public static final String NAME = "message";

    public byte[] toBytes();
    
    /**
     * Fills the message from the packet's id and its body; returns false when the body does not
     * fit.
     */
    public boolean parse(String id, String body);
}
