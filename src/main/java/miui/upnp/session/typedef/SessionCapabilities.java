/*
 * A list of SessionCapability values that round-trips through a comma-separated string via
 * CommaUtil and can compute the capabilities two lists share.
 */
package miui.upnp.session.typedef;

import java.util.ArrayList;

import miui.upnp.typedef.exception.InvalidValueException;
import miui.upnp.utils.CommaUtil;

public class SessionCapabilities extends ArrayList<SessionCapability> {

    public SessionCapabilities(SessionCapability... sessionCapabilities) {
        super();
        for (SessionCapability capability : sessionCapabilities) {
            add(capability);
        }
    }

    public SessionCapabilities(String valueString) throws InvalidValueException {
        super();
        String[] parts = CommaUtil.fromCommaSeparatedList(valueString);
        if (parts != null) {
            for (String part : parts) {
                this.add(new SessionCapability(part));
            }
        }
    }

    public String toString() {
        return CommaUtil.toCommaSeparatedList(this.toArray(new SessionCapability[this.size()]));
    }

    /**
     * Keeps, in the argument's order, each of the argument's elements that this list contains, as
     * judged by SessionCapability.equals on all four fields. A capability listed twice in the
     * argument appears twice in the result.
     */
    public SessionCapabilities getIntersection(SessionCapabilities sessionCapabilities) {
        SessionCapabilities result = new SessionCapabilities();
        for (SessionCapability objCapability : sessionCapabilities) {
            if (this.contains(objCapability)) {
                result.add(objCapability);
            }
        }
        return result;
    }
}
