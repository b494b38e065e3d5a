package miui.upnp.support.av.protocolinfo;

/**
 * Transport protocols for the first field of a protocol info string; toString gives the wire text,
 * not the constant name.
 */
public enum Protocol {

	/**
	 * The wildcard "*" doubles as the fallback that value() returns for any unmatched string.
	 */
	ALL ("*"),
	HTTP_GET ("http-get"),
	RTSP_RTP_UDP ("rtsp-rtp-udp"),
	INTERNAL ("internal"),
	IEC61883 ("iec61883"),
	;

	private String protocolString;

	Protocol(String protocolString) {
		this.protocolString = protocolString;
	}

	@Override
	public String toString() {
		return protocolString;
	}

	/**
	 * Exact, case-sensitive match against toString(), as ContentFormat.value does.
	 */
	public static Protocol value(String protocolString) {
		for (Protocol protocol : Protocol.values()) {
			if (protocol.toString().equals(protocolString)) {
				return protocol;
			}
		}
		return ALL;
	}
}
