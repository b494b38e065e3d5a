/*
 * Enumerates MIME content types, each constant carrying its MIME string, with UNKNOWN standing for
 * the "*" wildcard. toString returns that string, and value does the reverse lookup over all
 * constants.
 */
package miui.upnp.support.av.protocolinfo;

public enum ContentFormat {

	UNKNOWN ("*"),

	AUDIO_MP4 ("audio/mp4"),
	AUDIO_3GPP ("audio/3gpp"),
	AUDIO_3GPP2 ("audio/3gpp2"),
	AUDIO_L16 ("audio/L16"),

	AUDIO_MPEG ("audio/mpeg"),
	AUDIO_AIFF ("audio/aiff"),
	AUDIO_BASIC ("audio/basic"),
	AUDIO_L8 ("audio/l8"),
	AUDIO_MID ("audio/mid"),
	AUDIO_WAV ("audio/wav"),
	AUDIO_VND_DLNA_ADTS ("audio/vnd.dlna.adts"),
	AUDIO_X_MPEGURL ("audio/x-mpegurl"),
	AUDIO_X_MS_WMA ("audio/x-ms-wma"),
	AUDIO_X_MS_WAX ("audio/x-ms-wax"),

	VIDEO_3GPP ("video/3gpp"),
	VIDEO_MP4 ("video/mp4"),
	VIDEO_MPEG ("video/mpeg"),
	VIDEO_3GPP2 ("video/3gpp2"),
	VIDEO_AVI ("video/avi"),
	VIDEO_QUICKTIME ("video/quicktime"),
	VIDEO_VND_DLNA_MPEG_TTS ("video/vnd.dlna.mpeg-tts"),
	VIDEO_X_MS_WMV ("video/x-ms-wmv"),
	VIDEO_X_MS_WM ("video/x-ms-wm"),
	VIDEO_X_MS_WMX ("video/x-ms-wmx"),
	VIDEO_X_MS_WVX ("video/x-ms-wvx"),
	VIDEO_X_MS_ASF ("video/x-ms-asf"),
	VIDEO_X_MSVIDEO ("video/x-msvideo"),

	IMAGE_JPEG ("image/jpeg"),
	IMAGE_PNG ("image/png"),
	IMAGE_BMP ("image/bmp"),
	IMAGE_GIF ("image/gif"),
	IMAGE_VND_MS_PHOTO ("image/vnd.ms-photo"),

	APPLICATION_VND_MS_SEARCH ("application/vnd.ms-search"),
	APPLICATION_VND_MS_WPL ("application/vnd.ms-wpl"),
	APPLICATION_X_MS_WMD ("application/x-ms-wmd"),
	APPLICATION_X_MS_WMZ ("application/x-ms-wmz"),
	APPLICATION_X_SHOCKWAVE_FALSH ("application/x-shockwave-flash"),

	;

	private String formatString;

	ContentFormat(String formatStr) {
		this.formatString = formatStr;
	}

	@Override
	public String toString() {
		return formatString;
	}

	/**
	 * Scans values() in declaration order with an exact, case-sensitive match. For example,
	 * "audio/mpeg" gives AUDIO_MPEG, while "Audio/MPEG" or null gives UNKNOWN.
	 */
	public static ContentFormat value(String formatStr) {
		for (ContentFormat format : ContentFormat.values()) {
			if (format.toString().equals(formatStr)) {
				return format;
			}
		}
		return UNKNOWN;
	}
}
