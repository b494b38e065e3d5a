package miui.upnp.session.typedef;

import miui.upnp.typedef.exception.InvalidValueException;

public class SessionCapability {

    private ChannelType channel = ChannelType.UNKNOWN;

    private ProtocolType protocol = ProtocolType.UNKNOWN;

    private MediaFormat format = MediaFormat.UNKNOWN;

    private String additionalInfo = "*";

    public SessionCapability(String valueString) {
        if (valueString == null) {
            throw new NullPointerException();
        }
        valueString = valueString.trim();
        String[] values = valueString.split(":");
        if (values.length != 4) {
            throw new InvalidValueException("Can't parse SessionCapability string: " + valueString);
        }
        this.channel = ChannelType.value(values[0]);
        this.protocol = ProtocolType.value(values[1]);
        this.format = MediaFormat.value(values[2]);
        this.additionalInfo = values[3];
    }

    /**
     * A null info keeps the "*" default; null enum arguments are stored as given.
     */
    public SessionCapability(ChannelType channelType, ProtocolType protocolType, MediaFormat mediaFormat, String info) {
        this.channel = channelType;
        this.protocol = protocolType;
        this.format = mediaFormat;
        if (info != null) {
            this.additionalInfo = info;
        }
    }

    public ChannelType getChannelType() {
        return channel;
    }

    public void setChannelType(ChannelType type) {
        this.channel = type;
    }

    public ProtocolType getProtocolType() {
        return protocol;
    }

    public void setProtocolType(ProtocolType type) {
        this.protocol = type;
    }

    public MediaFormat getMediaFormat() {
        return format;
    }

    public void setMediaFormat(MediaFormat mediaFormat) {
        this.format = mediaFormat;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    @Override
    public String toString() {
        return String.format("%s:%s:%s:%s", channel, protocol, format, additionalInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SessionCapability that = (SessionCapability) o;

        if (channel != that.channel) return false;
        if (protocol != that.protocol) return false;
        if (format != that.format) return false;
        return additionalInfo != null ? additionalInfo.equals(that.additionalInfo) : that.additionalInfo == null;

    }

    /**
     * Combines the four field hashes with multiplier 31, in the order equals compares them, so
     * equal capabilities hash alike.
     */
    @Override
    public int hashCode() {
        int result = channel != null ? channel.hashCode() : 0;
        result = 31 * result + (protocol != null ? protocol.hashCode() : 0);
        result = 31 * result + (format != null ? format.hashCode() : 0);
        result = 31 * result + (additionalInfo != null ? additionalInfo.hashCode() : 0);
        return result;
    }
}
