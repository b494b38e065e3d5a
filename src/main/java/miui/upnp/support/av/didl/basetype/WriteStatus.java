/*
 * Enum of four write states, with no behaviour beyond its constants.
 */
package miui.upnp.support.av.didl.basetype;

public enum WriteStatus {

	WRITABLE, NOT_WRITABLE, UNKNOWN, MIXED
	
}
