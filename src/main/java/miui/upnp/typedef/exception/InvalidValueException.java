package miui.upnp.typedef.exception;

/**
 * A text that does not parse as the value it should hold.
 */
public class InvalidValueException extends RuntimeException {

    public InvalidValueException(String message) {
        super(message);
    }
}
