package miui.upnp.typedef.error;

/**
 * Outcome of a UPnP call. Codes below 1000 are the UPnP control error codes a host sends back;
 * the others are this library's own.
 */
public enum UpnpError {

    OK(0, "ok"),

    UPNP_ACTION_NOT_IMPLEMENTED(401, "invalid action"),
    UPNP_INTERNAL_ERROR(500, "internal error"),
    UPNP_ACTION_FAILED(501, "action failed"),
    UPNP_ARGUMENT_VALUE_INVALID(600, "argument value invalid"),

    INVALID_ARGUMENT(1001, "invalid argument"),
    INVALID_OPERATION(1002, "invalid operation"),
    SERVICE_BIND_FAILED(1101, "service bind failed"),
    SERVICE_UNBIND_FAILED(1102, "service unbind failed"),
    SERVICE_SUBSCRIBED(1103, "service already subscribed"),
    SERVICE_UNSUBSCRIBED(1104, "service not subscribed"),
    SESSION_CREATE(1201, "session create failed"),
    SESSION_DESTROY(1202, "session destroy failed"),
    WIFI(1301, "wifi failed"),
    WIFI_DISABLED(1302, "wifi disabled");

    private final int code;
    private final String message;

    UpnpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The error sent with this code; an unknown code gives UPNP_INTERNAL_ERROR.
     */
    public static UpnpError retrieveByCode(int code) {
        for (UpnpError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return UPNP_INTERNAL_ERROR;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
