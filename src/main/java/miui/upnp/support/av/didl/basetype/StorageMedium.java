/*
 * Lists the storage media a DIDL-Lite object can name, each constant carrying the text that
 * appears in documents, which can differ from its Java name by a hyphen or a plus sign.
 * valueOrVendorSpecificOf maps that text back to a constant and falls back to VENDOR_SPECIFIC for
 * anything it does not know.
 */
package miui.upnp.support.av.didl.basetype;

/**
 * Values of upnp:storageMedium; toString gives the wire text, not the constant name.
 */
public enum StorageMedium {

    UNKNOWN("UNKNOWN"),
    DV("DV"),
    MINI_DV("MINI-DV"),
    VHS("VHS"),
    W_VHS("W-VHS"),
    S_VHS("S-VHS"),
    D_VHS("D-VHS"),
    VHSC("VHSC"),
    VIDEO8("VIDEO8"),
    HI8("HI8"),
    CD_ROM("CD-ROM"),
    CD_DA("CD-DA"),
    CD_R("CD-R"),
    CD_RW("CD-RW"),
    VIDEO_CD("VIDEO-CD"),
    SACD("SACD"),
    MD_AUDIO("MD-AUDIO"),
    MD_PICTURE("MD-PICTURE"),
    DVD_ROM("DVD-ROM"),
    DVD_VIDEO("DVD-VIDEO"),
    DVD_R("DVD-R"),
    DVD_PLUS_RW("DVD+RW"),
    DVD_MINUS_RW("DVD-RW"),
    DVD_RAM("DVD-RAM"),
    DVD_AUDIO("DVD-AUDIO"),
    DAT("DAT"),
    LD("LD"),
    HDD("HDD"),
    MICRO_MV("MICRO-MV"),
    NETWORK("NETWORK"),
    NONE("NONE"),
    NOT_IMPLEMENTED("NOT_IMPLEMENTED"),
    VENDOR_SPECIFIC("VENDOR_SPECIFIC");

    private String protocolString;

    StorageMedium(String protocolString) {
        this.protocolString = protocolString;
    }

    @Override
    public String toString() {
        return protocolString;
    }

    /**
     * Exact match against toString(); any other text, a vendor's own medium, gives VENDOR_SPECIFIC.
     */
    public static StorageMedium valueOrVendorSpecificOf(String s) {
        for (StorageMedium medium : values()) {
            // A constant is found by its wire text, not its name: "MINI-DV" gives MINI_DV, while
            // "MINI_DV" matches nothing and gives VENDOR_SPECIFIC. Null also falls through, since
            // equals(null) is false.
            if (medium.protocolString.equals(s)) {
                return medium;
            }
        }
        return VENDOR_SPECIFIC;
    }
}
