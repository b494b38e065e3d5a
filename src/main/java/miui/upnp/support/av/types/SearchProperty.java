/*
 * Lists searchable metadata properties and maps each one to the prefixed name used in search
 * criteria. DC_ constants become "dc:" names and UPNP_ constants become "upnp:" names.
 */
package miui.upnp.support.av.types;

public enum SearchProperty {

    DC_title,
    DC_creator,
    DC_publisher,
    DC_language,
    DC_date,
    DC_description,
    UPNP_genre,
    UPNP_artist,
    UPNP_author,
    UPNP_album,
    UPNP_originalTrackNumber,
    UPNP_producer,
    UPNP_rating,
    UPNP_actor,
    UPNP_director,
    UPNP_toc,
    UPNP_userAnnotation,
    UPNP_channelName,
    UPNP_longDescription,
    UPNP_programTitle,
    
    ;

	@Override
	public String toString() {
		// Each case lowercases the prefix and turns the underscore into a colon. For example,
		// UPNP_originalTrackNumber gives "upnp:originalTrackNumber". A constant added without its
		// own case falls through to the empty string.
		switch (this) {
		case DC_title:
			return "dc:title";
		case DC_creator:
			return "dc:creator";
		case DC_publisher:
			return "dc:publisher";
		case DC_language:
			return "dc:language";
		case DC_date:
			return "dc:date";
		case DC_description:
			return "dc:description";
		case UPNP_genre:
			return "upnp:genre";
		case UPNP_artist:
			return "upnp:artist";
		case UPNP_author:
			return "upnp:author";
		case UPNP_album:
			return "upnp:album";
		case UPNP_originalTrackNumber:
			return "upnp:originalTrackNumber";
		case UPNP_producer:
			return "upnp:producer";
		case UPNP_rating:
			return "upnp:rating";
		case UPNP_actor:
			return "upnp:actor";
		case UPNP_director:
			return "upnp:director";
		case UPNP_toc:
			return "upnp:toc";
		case UPNP_userAnnotation:
			return "upnp:userAnnotation";
		case UPNP_channelName:
			return "upnp:channelName";
		case UPNP_longDescription:
			return "upnp:longDescription";
		case UPNP_programTitle:
			return "upnp:programTitle";
		default:
			return "";
		}
	}

}
