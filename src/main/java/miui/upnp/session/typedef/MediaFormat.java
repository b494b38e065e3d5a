package miui.upnp.session.typedef;

public enum MediaFormat {

    UNKNOWN("unknown"),
    AUDIO_ALL("audio/*"),
    VIDEO_ALL("video/*"),
    IMAGE_ALL("image/*");

    private String string;

    private MediaFormat(String value) {
        string = value;
    }

    public String toString() {
        return string;
    }

    public static MediaFormat value(String valueString) {
        MediaFormat[] values = MediaFormat.values();
        for (MediaFormat format : values) {
            if (format.toString().equals(valueString)) {
                return format;
            }
        }
        return UNKNOWN;
    }
}
