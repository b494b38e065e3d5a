/*
 * Turns a generic IQ into an instance of a given ExtensionIQ subclass. It creates the instance
 * with the no-argument constructor, finds the public seven-argument parse method by reflection,
 * and calls it with the IQ's fields. Each failure along the way, including parse returning false,
 * is reported as XmpException. A packet is therefore returned only after a successful parse.
 */
package miui.upnp.xmp.packet.iq;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import miui.upnp.xmp.exception.XmpException;

public class IQHelper {
    private IQHelper() {
    }

    public static ExtensionIQ getExtensionIQ(Class<?> clazz, IQ iq) throws XmpException {
        if (clazz == null) {
            throw new XmpException("clazz is null");
        }

        ExtensionIQ packet = null;
        try {
            // clazz must be an ExtensionIQ subclass with an accessible no-argument constructor.
            packet = (ExtensionIQ) clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            throw new XmpException("class newInstance failed");
        }
        // Must match the parameters of ExtensionIQ.parse exactly, including the primitive int for
        // the error code.
        Class<?>[] args = {String.class, IQ.Type.class, String.class, String.class, String.class, int.class, String.class};
        Method m = null;
        try {
            m = clazz.getMethod("parse", args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new XmpException("class invalid");
        }
        try {
            // Exceptions thrown inside parse arrive wrapped in InvocationTargetException, and the
            // Boolean result is unboxed here.
            boolean ret = (Boolean) m.invoke(packet, iq.getId(), iq.getType(), iq.getName(), iq.getNamespace(), iq.getBody(),
                    iq.getErrorCode(), iq.getErrorDescription());
            // A false return from parse, like an exception in it, is reported as XmpException.
            if (!ret) {
                throw new XmpException("ExtensionPacket parse failed");
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            throw new XmpException("ExtensionPacket parse failed");
        }

        return packet;
    }
}
