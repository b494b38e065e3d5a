package miui.upnp.support.av.didl.item;

import miui.upnp.support.av.didl.DIDLObject;

/**
 * A DIDL-Lite item; refID names the item it refers to, if any.
 */
public class Item extends DIDLObject {

    private String refID;

    public String getRefID() {
        return refID;
    }

    public void setRefID(String refID) {
        this.refID = refID;
    }
}
