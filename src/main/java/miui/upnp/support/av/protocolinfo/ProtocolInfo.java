/*
 * Holds one protocol-info value made of four colon-separated fields: protocol, network, content
 * format and additional info. It is built either by parsing such a string or from its parts, and
 * toString joins the four fields back with colons. equals and hashCode both use all four fields,
 * so two instances are equal only when every field matches.
 */
package miui.upnp.support.av.protocolinfo;

import miui.upnp.typedef.exception.InvalidValueException;

public class ProtocolInfo {

	public static final String WILDCARD = "*";

    private Protocol protocol;
    private String network = WILDCARD;
    private String contentFormat;
    private String additionalInfo;

    /**
     * The trimmed string must split on ':' into exactly four parts. "http-get:*:audio/mpeg:*"
     * gives four fields. A colon inside a field gives five parts and throws. "a:b:c:" gives only
     * three parts, because split drops trailing empty strings, so it also throws.
     */
    public ProtocolInfo(String protocolInfo) {
        if (protocolInfo == null) {
            throw new NullPointerException();
        }

        protocolInfo = protocolInfo.trim();
        String[] attrs = protocolInfo.split(":");
        if (attrs.length != 4) {
            throw new InvalidValueException("Can't parse ProtocolInfo string: " + protocolInfo);
        }

        protocol = Protocol.value(attrs[0]);
        network = attrs[1];
        contentFormat = attrs[2];
        additionalInfo = attrs[3];
    }

    public ProtocolInfo(Protocol protocol, String network, String contentFormat, String additionalInfo) {
        this.protocol = protocol;
        this.network = network;
        this.contentFormat = contentFormat;
        this.additionalInfo = additionalInfo;
    }

    /**
     * The enum is stored as its MIME string, so this equals an instance built with that same
     * string. A null format throws NullPointerException here.
     */
    public ProtocolInfo(Protocol protocol, String network, ContentFormat contentFormat, String additionalInfo) {
        this.protocol = protocol;
        this.network = network;
        this.contentFormat = contentFormat.toString();
        this.additionalInfo = additionalInfo;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public String getContentFormat() {
        return contentFormat;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getNetwork() {
        return network;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProtocolInfo that = (ProtocolInfo) o;

        if (!additionalInfo.equals(that.additionalInfo)) return false;
        if (!contentFormat.equals(that.contentFormat)) return false;
        if (!network.equals(that.network)) return false;
        if (protocol != that.protocol) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = protocol.hashCode();
        result = 31 * result + network.hashCode();
        result = 31 * result + contentFormat.hashCode();
        result = 31 * result + additionalInfo.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return protocol.toString() + ":" + network + ":" + contentFormat + ":" + additionalInfo;
    }

}
