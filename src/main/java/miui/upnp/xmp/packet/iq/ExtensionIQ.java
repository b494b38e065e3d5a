/*
 * Base for typed IQ packets. IQHelper creates subclasses by reflection and fills them through the
 * abstract parse.
 */
package miui.upnp.xmp.packet.iq;

public abstract class ExtensionIQ extends IQ {

    @Override
    public byte[] toBytes() {
        return super.toBytes();
    }

    public abstract boolean parse(String id, Type type, String name, String namespace, String body,
                                  int errorCode, String errorDescription);
}
