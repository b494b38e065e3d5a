/*
 * Packs seven capability flags into one byte, one bit each, and reads them back. toByte ORs in the
 * bit of each true flag. parse sets the flag for each set bit, logs it, and reports whether any
 * capability other than visibility is held.
 */
package miui.upnp.external.base.device;

import android.util.Log;

public class DeviceCapabilities {
    private static final String TAG = DeviceCapabilities.class.getSimpleName();

    /**
     * The bits are 0x01 to 0x40. The bit 0x80 is never written, and parse ignores it.
     */
    private static final byte CAPS_ACCOUNT_VISIBLE_FOR_EVERY_ONE = 0x01;
    private static final byte CAPS_FILESTORE = 0x02;
    private static final byte CAPS_PHOTO = 0x04;
    private static final byte CAPS_MUSIC = 0x08;
    private static final byte CAPS_VIDEO = 0x10;
    private static final byte CAPS_MIRROR = 0x20;
    private static final byte CAPS_WIFI_5G = 0x40;

    private boolean visibleEveryOne;
    private boolean fileStore;
    private boolean photo;
    private boolean music;
    private boolean video;
    private boolean mirror;
    private boolean wifi5g;

    public byte toByte() {
        // Starting from 0, photo plus music gives 0x04 | 0x08 = 0x0C.
        byte caps = 0;
        if (visibleEveryOne) {
            caps |= CAPS_ACCOUNT_VISIBLE_FOR_EVERY_ONE;
        }
        if (fileStore) {
            caps |= CAPS_FILESTORE;
        }
        if (photo) {
            caps |= CAPS_PHOTO;
        }
        if (music) {
            caps |= CAPS_MUSIC;
        }
        if (video) {
            caps |= CAPS_VIDEO;
        }
        if (mirror) {
            caps |= CAPS_MIRROR;
        }
        if (wifi5g) {
            caps |= CAPS_WIFI_5G;
        }

        return caps;
    }

    /**
     * parse only sets flags to true and never clears them. On an object already holding flags, the
     * old flags stay and add to the new ones.
     */
    public boolean parse(byte caps) {
        Log.d(TAG, String.format("parse: 0x%x", caps));
        if ((caps & CAPS_ACCOUNT_VISIBLE_FOR_EVERY_ONE) != 0) {
            visibleEveryOne = true;
            Log.d(TAG, "Caps: visibleEveryOne");
        }
        if ((caps & CAPS_FILESTORE) != 0) {
            fileStore = true;
            Log.d(TAG, "Caps: fileStore");
        }
        if ((caps & CAPS_PHOTO) != 0) {
            photo = true;
            Log.d(TAG, "Caps: photo");
        }
        if ((caps & CAPS_MUSIC) != 0) {
            music = true;
            Log.d(TAG, "Caps: music");
        }
        if ((caps & CAPS_VIDEO) != 0) {
            video = true;
            Log.d(TAG, "Caps: video");
        }
        if ((caps & CAPS_MIRROR) != 0) {
            mirror = true;
            Log.d(TAG, "Caps: mirror");
        }
        if ((caps & CAPS_WIFI_5G) != 0) {
            wifi5g = true;
            Log.d(TAG, "Caps: 5g wifi");
        }

        // The visibility bit is left out of the result, so parse(0x01) returns false even though
        // it sets visibleEveryOne. The result also counts flags kept from earlier calls, not only
        // this byte.
        return fileStore || photo || music || video || mirror || wifi5g;
    }


    public boolean isVisibleForEveryOne() {
        return visibleEveryOne;
    }

    public void setVisibleEveryOne(boolean visibleEveryOne) {
        this.visibleEveryOne = visibleEveryOne;
    }

    public boolean isFileStore() {
        return fileStore;
    }

    public void setFileStore(boolean fileStore) {
        this.fileStore = fileStore;
    }

    public boolean isSupportPhoto() {
        return photo;
    }

    public void setSupportPhoto(boolean photo) {
        this.photo = photo;
    }

    public boolean isSupportMusic() {
        return music;
    }

    public void setSupportMusic(boolean music) {
        this.music = music;
    }

    public boolean isSupportVideo() {
        return video;
    }

    public void setSupportVideo(boolean video) {
        this.video = video;
    }

    public boolean isSupportMirror() {
        return mirror;
    }

    public void setSupportMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setSupportWifi5G(boolean support) {
        this.wifi5g = support;
    }

    public boolean isSupportWifi5G() {
        return this.wifi5g;
    }
}
