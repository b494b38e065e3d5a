/*
 * Checked exception that carries only a message string.
 */
package miui.upnp.xmp.exception;

@SuppressWarnings("serial")
public class XmpException extends Exception {
    public XmpException(String msg) {
        super(msg);
    }
}
