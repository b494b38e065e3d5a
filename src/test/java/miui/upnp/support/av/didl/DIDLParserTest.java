/*
 * Checks DIDLParser in both directions: parse reads a DIDL-Lite document into DIDLContent, and
 * toXml writes it back as text. assertDoc holds all field checks and runs on the first parse and
 * on a re-parse of the written XML, so one document tests reading and writing. Writing the
 * re-parsed content must give text equal to the first write. A document whose root or item lies
 * outside the DIDL-Lite namespace must make parse return null.
 */
package miui.upnp.support.av.didl;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import miui.upnp.support.av.didl.basetype.DescMeta;
import miui.upnp.support.av.didl.basetype.PersonWithRole;
import miui.upnp.support.av.didl.basetype.Res;
import miui.upnp.support.av.didl.container.Container;
import miui.upnp.support.av.didl.item.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DIDLParserTest {

    /**
     * Root element declaring the default DIDL-Lite namespace and the dc, upnp and dlna prefixes
     * the bodies use; wrongNamespaceGivesNull edits this default namespace.
     */
    private static final String HEAD = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
            + " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">";

    /**
     * One container and one item; the item has a class with a friendly name, an artist with a
     * role, an album art URI with a dlna attribute, a resource and a desc, one of each value kind
     * assertDoc checks.
     */
    private static final String DOC = HEAD
            + "<container id=\"1\" parentID=\"0\" childCount=\"2\" restricted=\"1\" searchable=\"0\">"
            + "<dc:title>Music</dc:title><upnp:class>object.container</upnp:class>"
            + "<upnp:searchClass includeDerived=\"true\">object.item.audioItem</upnp:searchClass></container>"
            + "<item id=\"1$7\" parentID=\"1\" restricted=\"0\">"
            + "<dc:title>Song</dc:title><dc:creator>Band</dc:creator>"
            + "<upnp:class name=\"Music\">object.item.audioItem.musicTrack</upnp:class>"
            + "<upnp:artist role=\"Composer\">Someone</upnp:artist>"
            + "<upnp:albumArtURI dlna:profileID=\"JPEG_TN\">http://127.0.0.1:8080/art.jpg</upnp:albumArtURI>"
            + "<res protocolInfo=\"http-get:*:audio/mpeg:*\" size=\"3558000\" duration=\"0:03:42.000\">"
            + "http://127.0.0.1:8080/song.mp3</res>"
            + "<desc id=\"meta\" nameSpace=\"urn:example-org:meta\">note</desc>"
            + "</item></DIDL-Lite>";

    @Test
    public void parseThenToXmlGivesTheSameContent() {
        DIDLContent content = DIDLParser.parse(DOC);
        assertDoc(content);

        String xml = DIDLParser.toXml(content);
        // The dlna:profileID attribute must be written with its prefix on the albumArtURI element,
        // next to the URI text.
        assertTrue(xml.contains(" dlna:profileID=\"JPEG_TN\">http://127.0.0.1:8080/art.jpg<"));
        DIDLContent again = DIDLParser.parse(xml);
        assertDoc(again);
        // Texts are compared, not objects: a second write of re-parsed content gives the same
        // string as the first.
        assertEquals(xml, DIDLParser.toXml(again));
    }

    private static void assertDoc(DIDLContent content) {
        Container container = content.getContainers().get(0);
        assertEquals("Music", container.getTitle());
        assertEquals("object.container", container.getClazz().getValue());
        // childCount "2" becomes Integer 2, restricted "1" becomes true and searchable "0" false.
        assertEquals(Integer.valueOf(2), container.getChildCount());
        assertTrue(container.isRestricted());
        assertFalse(container.isSearchable());
        assertEquals("object.item.audioItem", container.getSearchClasses().get(0).getValue());
        assertTrue(container.getSearchClasses().get(0).isIncludeDerived());

        Item item = content.getItems().get(0);
        assertEquals("1$7", item.getId());
        assertEquals("1", item.getParentID());
        assertEquals("Song", item.getTitle());
        assertEquals("Band", item.getCreator());
        assertEquals("object.item.audioItem.musicTrack", item.getClazz().getValue());
        assertEquals("Music", item.getClazz().getFriendlyName());

        // Only the artist and albumArtURI are held as generic upnp properties, in document order;
        // the class has its own getter, and the empty dc list shows title and creator are not held
        // as properties.
        List<DIDLObject.Property<Object>> upnp =
                item.getPropertiesByNamespace(DIDLObject.Property.UPNP.NAMESPACE.class);
        assertEquals(2, upnp.size());
        assertTrue(item.getPropertiesByNamespace(DIDLObject.Property.DC.NAMESPACE.class).isEmpty());
        PersonWithRole artist = (PersonWithRole) upnp.get(0).getValue();
        assertEquals("Someone", artist.toString());
        assertEquals("Composer", artist.getRole());
        DIDLObject.Property<Object> art = upnp.get(1);
        assertEquals("albumArtURI", art.getDescriptorName());
        assertEquals("http://127.0.0.1:8080/art.jpg", art.getValue().toString());

        Res res = item.getResources().get(0);
        assertEquals("http-get:*:audio/mpeg:*", res.getProtocolInfo().toString());
        // Size is parsed into a Long, while the duration stays as the text from the document.
        assertEquals(Long.valueOf(3558000), res.getSize());
        assertEquals("0:03:42.000", res.getDuration());
        assertEquals("http://127.0.0.1:8080/song.mp3", res.getValue());

        DescMeta<?> desc = item.getDescMetadata().get(0);
        assertEquals("meta", desc.getId());
        assertEquals("urn:example-org:meta", desc.getNameSpace().toString());
        assertEquals("note", desc.getMetadata());
    }

    @Test
    public void itemWithoutCreatorIsWrittenWithoutOne() {
        String xml = DIDLParser.toXml(DIDLParser.parse(HEAD + "<item id=\"2\" parentID=\"0\" restricted=\"1\">"
                + "<dc:title>Clip</dc:title><upnp:class>object.item.videoItem</upnp:class>"
                + "<res protocolInfo=\"http-get:*:video/mp4:*\">http://127.0.0.1:8080/clip.mp4</res></item></DIDL-Lite>"));
        // An item parsed without dc:creator writes no creator element, nor any other text
        // containing "creator".
        assertFalse(xml.contains("creator"));
    }

    @Test
    public void wrongNamespaceGivesNull() {
        // Changing only the root's default namespace is enough for parse to return null.
        assertNull(DIDLParser.parse(DOC.replace("metadata-1-0/DIDL-Lite/", "metadata-1-0/Other/")));
        // An item in another namespace rejects the whole document too.
        assertNull(DIDLParser.parse(HEAD + "<item xmlns=\"urn:example-org:other\" id=\"1\" parentID=\"0\"/>"
                + "</DIDL-Lite>"));
    }
}
