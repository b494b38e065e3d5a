/*
 * Builds and reads Wi-Fi access point SSIDs that carry device metadata. A 12-byte record holds
 * account, device id, model, capabilities, type and a checksum; it is Base64-encoded into a
 * 16-character prefix, followed by the device name (V1 types) or the colon-free MAC address (V2
 * types). The static factories fill the raw fields, and getSsid encodes them lazily on its first
 * call, also deriving a password from the MD5 of the SSID. parse goes the other way: it decodes a
 * scanned SSID's prefix, checks the checksum and fills the same fields. getPassword stays null
 * until getSsid or a successful parse has run, because both share the ssid and password fields.
 */
package miui.upnp.external.wifi.ap.ssid;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import miui.upnp.external.base.device.DeviceCapabilities;
import miui.upnp.external.base.device.DeviceInfo;
import miui.upnp.external.base.utils.CommonMiPhone;
import miui.upnp.external.base.utils.IdUtil;

public class CustomSsid {

    static private final String TAG = "CustomSsid";
    // raw info
    private String name;                // device name
    /**
     * The V2 factories fill this by joining the six MAC parts; parse fills it with everything
     * after the 16-character prefix.
     */
    private String address;             // mac address without colons
    private int channel;                // channel of ap
    private DeviceInfo.Type type;       // ap type
    private DeviceCapabilities caps;
    private String account;
    private String deviceId;
    private byte deviceModel;
    // parsed info
    private String ssid;
    /**
     * Eight uppercase hex characters taken from the MD5 of the full SSID; null until an SSID has
     * been built or parsed.
     */
    private String password;

    // bssid if scanned
    private String bssid;

    /**
     * Sets only the raw fields; the SSID and password are built later by getSsid, and the name is
     * clipped at that point.
     */
    public static CustomSsid createMidropV1(String name, String account, DeviceCapabilities caps,
                                            String deviceId, int channel, byte deviceModel) {
        CustomSsid customSsid = new CustomSsid();
        customSsid.name = name;
        customSsid.type = DeviceInfo.Type.MIDROP_V1;
        customSsid.caps = caps;
        customSsid.account = account;
        customSsid.deviceId = deviceId;
        customSsid.deviceModel = deviceModel;
        customSsid.channel = channel;
        return customSsid;
    }

    public static CustomSsid createMigrateV1(String name, String account, DeviceCapabilities caps,
                                             String deviceId, int channel, byte deviceModel) {
        CustomSsid customSsid = new CustomSsid();
        customSsid.name = name;
        customSsid.type = DeviceInfo.Type.MIGRATE_V1;
        customSsid.caps = caps;
        customSsid.account = account;
        customSsid.deviceId = deviceId;
        customSsid.deviceModel = deviceModel;
        customSsid.channel = channel;
        return customSsid;
    }

    /**
     * Returns null for a null MAC or one that does not split into exactly six parts; the part
     * lengths are not checked. For example "aa:bb:cc:dd:ee:ff" gives the address "aabbccddeeff".
     * Name, account, device id and channel are left unset.
     */
    public static CustomSsid createMidropV2(String mac, DeviceCapabilities caps, byte deviceModel) {
        if (mac == null)
            return null;
        /*
         * expect six colon-separated parts
         */
        String[] macParts = mac.split(":");
        if (macParts.length != 6)
            return null;

        CustomSsid customSsid = new CustomSsid();
        customSsid.address = String.format("%s%s%s%s%s%s", macParts[0], macParts[1], macParts[2], macParts[3], macParts[4], macParts[5]);
        customSsid.type = DeviceInfo.Type.MIDROP_V2;
        customSsid.caps = caps;
        customSsid.deviceModel = deviceModel;
        return customSsid;
    }

    /**
     * Same as createMidropV2, except for the type it records.
     */
    public static CustomSsid createMigrateV2(String mac, DeviceCapabilities caps, byte deviceModel) {
        if (mac == null)
            return null;
        /*
         * expect six colon-separated parts
         */
        String[] macParts = mac.split(":");
        if (macParts.length != 6)
            return null;

        CustomSsid customSsid = new CustomSsid();
        customSsid.address = String.format("%s%s%s%s%s%s", macParts[0], macParts[1], macParts[2], macParts[3], macParts[4], macParts[5]);
        customSsid.type = DeviceInfo.Type.MIGRATE_V2;
        customSsid.caps = caps;
        customSsid.deviceModel = deviceModel;
        return customSsid;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getChannel() {
        return channel;
    }

    public DeviceInfo.Type getType() {
        return type;
    }

    public void setType(DeviceInfo.Type type) {
        this.type = type;
    }

    public DeviceCapabilities getCaps() {
        return caps;
    }

    public void setCaps(DeviceCapabilities caps) {
        this.caps = caps;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public byte getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(byte deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * Builds the SSID and password only while ssid is null, so later calls to the setters do not
     * change an SSID that is already cached. Types other than the four listed leave ssid null.
     */
    public String getSsid() {
        if (ssid == null) {
            switch (type) {
                case MIDROP_V1:
                case MIGRATE_V1:
                    createSsidV1();
                    break;
                case MIDROP_V2:
                case MIGRATE_V2:
                    createSsidV2();
                    break;
                default:
                    break;
            }
        }
        return ssid;
    }

    /**
     * Does not trigger building; call getSsid or parse first.
     */
    public String getPassword() {
        return password;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    /**
     * Returns false when the SSID is shorter than 16 characters, its prefix is not valid Base64,
     * the checksum fails, the decoded record is too short, the type is undefined, or the
     * capability byte is rejected. Fields assigned before the failing check, such as type, account
     * or deviceId, keep their new values. ssid and bssid are only stored on success.
     */
    public boolean parse(String ssid, String bssid) {
        boolean ret = false;

        // The checks on the "AAAAA" prefix only drive logging; they never change the result.
        if (ssid.startsWith("AAAAA")) {
            Log.e(TAG,"ssid: " + ssid);
        }

        if (ssid.length() < 16) {
            if (ssid.startsWith("AAAAA")) {
                Log.d(TAG,"1");
            }
        }
        else {
            String encodedPrefix = ssid.substring(0, 16);
            /*
             * Is encodedPrefix base64 encoded?
             */
            byte[] rawSsid;
            try {
                // Sixteen Base64 characters decode to the 12-byte record, whose last byte is the
                // checksum.
                rawSsid = Base64.decode(encodedPrefix, Base64.NO_WRAP);
            } catch (IllegalArgumentException e1) {
                // A malformed prefix makes decode throw, which is reported as a failed parse.
                return ret;
            }

            if (rawSsid == null) {
                if (ssid.startsWith("AAAAA")) {
                    Log.d(TAG,"2");
                }
            }
            else {
                // verify raw ssid
                if (validateRawSsid(rawSsid)) {
                    // The checksum check accepts any length, so this guards the read of the type
                    // byte at index 10.
                    if (rawSsid.length < 11) {
                        Log.d(TAG,"raw byte too short");
                        return ret;
                    }
                    type = DeviceInfo.Type.retrieveByte(rawSsid[10]);
                    if(type == DeviceInfo.Type.UNDEFINED) {
                        Log.d(TAG, "Type is UNDEFINED");
                        return ret;
                    }
                    if (type == DeviceInfo.Type.MIGRATE_V1 || type == DeviceInfo.Type.MIDROP_V1) {
                        // account
                        int accountInt = (rawSsid[0] & 0xff) + ((rawSsid[1] & 0xff) << 8) + ((rawSsid[2] & 0xff) << 16) + ((rawSsid[3] & 0xff) << 24);
                        // Bytes 0–3 are read little-endian. For example 39 30 00 00 (hex) gives
                        // 0x3039 = 12345; a set top bit makes the value negative.
                        this.account = String.format("%d", accountInt);
                        // id
                        int idInt = (rawSsid[4] & 0xff) + ((rawSsid[5] & 0xff) << 8) + ((rawSsid[6] & 0xff) << 16) + ((rawSsid[7] & 0xff) << 24);
                        // no device id yet, generate one
                        if (idInt == 0) {
                            // createSsidV1 leaves bytes 4–7 zero when it has no nonzero device id,
                            // so an id is derived from the scanned BSSID instead.
                            idInt = IdUtil.generateDeviceId(bssid);
                        }
                        this.deviceId = String.format("%d", idInt);
                        // model
                        deviceModel = rawSsid[8];
                        // caps
                        caps = new DeviceCapabilities();
                        // Byte 9 holds the capabilities that createSsid wrote with caps.toByte().
                        if (!caps.parse(rawSsid[9])) {
                            Log.d(TAG,"DeviceCapabilities parse failed");
                            return ret;
                        }
                        // name
                        this.name = ssid.substring(16);
                    }
                    else if (type == DeviceInfo.Type.MIGRATE_V2 || type == DeviceInfo.Type.MIDROP_V2) {
                        // model
                        deviceModel = rawSsid[8];
                        // caps
                        caps = new DeviceCapabilities();
                        if (!caps.parse(rawSsid[9])) {
                            Log.d(TAG,"DeviceCapabilities parse failed");
                            return ret;
                        }
                        // mac address
                        this.address = ssid.substring(16);
                    }
                    // generate password
                    this.password = generatePassword(ssid.getBytes());

                    // The whole SSID, name or address suffix included, is kept, so getSsid returns
                    // it without rebuilding.
                    this.ssid = ssid;
                    this.bssid = bssid;
                    ret = true;
                }
                else {
                    if (ssid.startsWith("AAAAA")) {
                        Log.d(TAG,"3");
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        // Goes through getSsid, so printing an unbuilt instance builds its SSID and password
        // first.
        return String.format("%s:%s", getSsid(), getPassword());
    }

    private void createSsidV1() {

        // Layout: bytes 0–3 account, 4–7 device id, 8 model, 9 capabilities, 10 type, 11 checksum.
        // Bytes that are not set stay zero.
        byte[] rawBytes = new byte[12];
        /*
         * account
         */
        if (this.account != null && this.account.length() > 0) {
            int accountInt;
            try {
                // A non-numeric account aborts the build and leaves ssid null, so the next getSsid
                // call tries again.
                accountInt = Integer.parseInt(this.account);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }

            // An account of 0 leaves the bytes zero, the same as having no account at all.
            if (accountInt != 0) {
                rawBytes[0] = (byte)(accountInt & 0xFF);
                rawBytes[1] = (byte)((accountInt >> 8) & 0xFF);
                rawBytes[2] = (byte)((accountInt >> 16) & 0xFF);
                rawBytes[3] = (byte)((accountInt >> 24) & 0xFF);
            }
        }
        /*
         * device id
         */
        if (this.deviceId != null && this.deviceId.length() > 0) {
            int deviceIdInt;
            try {
                deviceIdInt = Integer.parseInt(this.deviceId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }

            if (deviceIdInt != 0) {
                rawBytes[4] = (byte)(deviceIdInt & 0xFF);
                rawBytes[5] = (byte)((deviceIdInt >> 8) & 0xFF);
                rawBytes[6] = (byte)((deviceIdInt >> 16) & 0xFF);
                rawBytes[7] = (byte)((deviceIdInt >> 24) & 0xFF);
            }
        }
        /*
         * device model
         */
        rawBytes[8] = deviceModel;
        /*
         * capabilities
         */
        if (caps != null)
            rawBytes[9] = caps.toByte();
        /*
         * type
         */
        if(type != null)
            rawBytes[10] = type.toByte();
        /*
         * checksum
         */
        int checksum = checksumBytes(rawBytes, 0, 11);
        // Only the low byte of the sum is stored. For example, if bytes 0–10 sum to 300, the
        // checksum byte is 44.
        rawBytes[11] = (byte)(checksum & 0xFF);
        
        // Twelve bytes are a multiple of three, so the encoding is exactly 16 characters with no
        // padding, which is the prefix length parse expects.
        byte[] base64Bytes = Base64.encode(rawBytes, Base64.NO_WRAP);
        /*
         * clip device name to fit into the ssid
         */
        String cutName = CommonMiPhone.getCutName(name); 
        // The clipped name is appended after the prefix, and parse later reads it back as
        // everything after character 16.
        this.ssid = String.format("%s%s", new String(base64Bytes), cutName);
        // generate password
        this.password = generatePassword(this.ssid.getBytes());
        Log.d(TAG,String.format("ssid length: %d",this.ssid.getBytes().length));
        Log.d(TAG,String.format("name length: %d",cutName.getBytes().length));
        Log.d(TAG,String.format("password length: %d",this.password.length()));
    }

    private void createSsidV2() {
        // V2 records leave bytes 0–7 zero, and parse does not read them for V2 types.
        byte[] rawBytes = new byte[12];
        /*
         * device model
         */
        rawBytes[8] = deviceModel;
        /*
         * capabilities
         */
        if (caps != null)
            rawBytes[9] = caps.toByte();
        /*
         * type
         */
        if(type != null)
            rawBytes[10] = type.toByte();
        /*
         * checksum
         */
        int checksum = checksumBytes(rawBytes, 0, 11);
        rawBytes[11] = (byte)(checksum & 0xFF);

        byte[] base64Bytes = Base64.encode(rawBytes, Base64.NO_WRAP);
        // The MAC address takes the place of the name, and parse reads it back as the text after
        // the 16-character prefix.
        this.ssid = String.format("%s%s", new String(base64Bytes), address);
        // generate password
        this.password = generatePassword(this.ssid.getBytes());
        Log.d(TAG,String.format("ssid length: %d",this.ssid.getBytes().length));
        Log.d(TAG,String.format("name length: %d",address.getBytes().length));
        Log.d(TAG,String.format("password length: %d",this.password.length()));
    }

    private boolean validateRawSsid(byte[] rawSsid)
    {
        boolean ret = false;
        // The last byte is the checksum of all the bytes before it; a one-byte record has nothing
        // to check and is rejected.
        int rawSsidLen = rawSsid.length - 1;
        if (rawSsidLen != 0) {
            int checksum = checksumBytes(rawSsid, 0, rawSsidLen);
            // Compares only the low byte, mirroring how createSsidV1 and createSsidV2 store it.
            if (rawSsid[rawSsidLen] == (byte)(checksum & 0xFF))
                ret = true;
        }
        return ret;
    }

    /**
     * Sums signed bytes from start up to end-1, so 0xFF counts as -1. For example, the bytes 01 02
     * FF sum to 2. Returns 0 when end runs past the array.
     */
    private int checksumBytes(byte[] source, int start, int end) {
        int sum = 0;
        if (source.length >= end) {
            for (int i = start; i < end; i++)
                sum += source[i];
        }
        return sum;
    }

    /**
     * Formats the first four digest bytes; Formatter renders each negative byte as its unsigned
     * value, so the result is always 8 hex characters. Returns null if MD5 is unavailable.
     */
    private String generatePassword(byte[] ssid) {
        String ret = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return ret;
        }
        byte[] pwBytes = md.digest(ssid);
        if (pwBytes != null) {
            ret = String.format("%02X%02X%02X%02X", pwBytes[0], pwBytes[1], pwBytes[2], pwBytes[3]);
        }
        return ret;
    }
}
