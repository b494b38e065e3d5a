/*
 * Converts DIDL-Lite XML metadata into a DIDLContent tree of containers, items and desc blocks,
 * and writes such a tree back out as DIDL-Lite XML, using dom4j for both directions. Parsing reads
 * the bytes with a SAXReader and checks the root's name and namespace. It then sends each child to
 * the container, item or desc parser; containers and items share parseObjectElement, which routes
 * dc and upnp children to per-property setters. Generation builds a new document with the same
 * namespaces and mirrors that structure through generate and append helpers. All methods are
 * static and keep no state between calls.
 */
package miui.upnp.support.av.didl;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import miui.upnp.support.av.didl.basetype.DescMeta;
import miui.upnp.support.av.didl.basetype.Person;
import miui.upnp.support.av.didl.basetype.PersonWithRole;
import miui.upnp.support.av.protocolinfo.ProtocolInfo;
import miui.upnp.support.av.didl.basetype.Res;
import miui.upnp.support.av.didl.basetype.StorageMedium;
import miui.upnp.support.av.didl.basetype.WriteStatus;
import miui.upnp.support.av.didl.container.Container;
import miui.upnp.support.av.didl.item.Item;
import miui.upnp.support.av.utils.BooleanUtil;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.InvalidValueException;
import miui.upnp.typedef.exception.UpnpException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class DIDLParser {

    private static final String TAG = "DIDLParser";

    /**
     * Replaces a missing dc:title in two places: when parsing it is stored on the object, and when
     * generating it is written only to the XML, leaving the object unchanged.
     */
    public static final String UNKNOWN_TITLE = "Unknown Title";

    /**
     * No instances are needed, since every entry point is static.
     */
    private DIDLParser() {
    }

    /**
     * Returns the parsed content, or null when the string is empty, is not well-formed, lacks a
     * DIDL-Lite root, or holds a container or item outside the DIDL-Lite namespace. A null input
     * throws, because getBytes runs before any check; the bytes use the platform default charset.
     */
    public static DIDLContent parse(String input) {
        byte[] bytes = input.getBytes();
        boolean ret = false;
        DIDLContent content = new DIDLContent();
        try {
            ret = parseXml(bytes, content);
        } catch (UpnpException e) {
            // A namespace violation from a child parser lands here. It is only printed, and
            // because ret was never assigned it stays false, so null is returned.
            e.printStackTrace();
        }
        return ret ? content : null;
    }

    @SuppressWarnings("unchecked")
    private static boolean parseXml(byte[] bytes, DIDLContent content)
            throws UpnpException {
        // Stays false unless every check passes and all children are processed; an empty array
        // returns false at once.
        boolean ret = false;
        if (bytes == null || bytes.length == 0)
            return ret;
        InputStream input = new ByteArrayInputStream(bytes);
        SAXReader reader = new SAXReader();
        // The content comes from the network, so external entities are not resolved
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // If the parser does not support a feature, the failure is only logged and parsing
            // goes on with the reader's defaults.
            Log.d(TAG, "disabling external entities failed: " + e);
        }
        // The do-while(false) gives a block that any failed check can leave with break, so the
        // stream is still closed below before false is returned.
        do {
            Document doc = null;
            try {
                // A DocumentException covers XML that is not well-formed; the trace is printed and
                // control falls through with ret still false.
                doc = reader.read(input);
            } catch (DocumentException e) {
                e.printStackTrace();
                break;
            }
            Element didllite = doc.getRootElement();
            if (didllite == null) {
                Log.d(TAG, "getRootElement failed");
                break;
            }
            // The root must have the local name DIDL-Lite and then the DIDL-Lite namespace URI;
            // both tests must pass before any child is read.
            if (!didllite.getName().equals("DIDL-Lite")) {
                Log.d(TAG, "DIDL-Litenot found: " + didllite.getName());
                break;
            }
            if (!didllite.getNamespaceURI().equals(
                    "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/")) {
                Log.d(TAG, "namespace invalid: " + didllite.getNamespaceURI());
                break;
            }

            // Only direct children are visited, in document order. Containers match
            // case-insensitively while item and desc must match exactly, and any other child is
            // ignored.
            for (Element element : (List<Element>) didllite.elements()) {
                String name = element.getName();
                if (name.equalsIgnoreCase("container")) {
                    content.addContainer(parseContainer(element));
                } else if (name.equals("item")) {
                    content.addItem(parseItem(element));
                } else if (name.equals("desc")) {
                    content.addDescMetadata(parseDescMetadata(element));
                }
            }
            // Reached only after every child was handled without an exception.
            ret = true;
        } while (false);

        // Runs after success and after every break. Closing a ByteArrayInputStream has no effect,
        // so the catch exists only because close declares IOException.
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    private static Container parseContainer(Element containerElement)
            throws UpnpException {
        // Rejects a container element outside the DIDL-Lite namespace; parse turns this exception
        // into a null result.
        if (!containerElement.getNamespaceURI().equals(
                "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/"))
            throw new UpnpException(UpnpError.INVALID_ARGUMENT,
                    "xmlns not found: urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
        Container container = new Container();
        // @id
        container.setId(containerElement.attributeValue("id"));
        // @parentID
        container.setParentID(containerElement.attributeValue("parentID"));
        // restricted and searchable are converted by BooleanUtil from the raw attribute text,
        // which is null when the attribute is absent.
        container.setRestricted(BooleanUtil.valueOf(containerElement
                .attributeValue("restricted")));
        container.setSearchable(BooleanUtil.valueOf(containerElement
                .attributeValue("searchable")));
        // childCount is optional. When present it must be a decimal int: childCount="12" stores
        // 12, while other text makes Integer.valueOf throw NumberFormatException, which is not a
        // UpnpException and so is not caught by parse.
        if (containerElement.attributeValue("childCount") != null) {
            container.setChildCount(Integer.valueOf(containerElement
                    .attributeValue("childCount")));
        }

        // Children are tried in a fixed order. item, desc and res are structural; anything else
        // goes to the shared dc/upnp property parser, and only what that parser does not recognise
        // is checked for searchClass or createClass.
        for (Element element : (List<Element>) containerElement.elements()) {
            String name = element.getName();
            if (name.equals("item")) {
                container.addItem(parseItem(element));
            } else if (name.equals("desc")) {
                container.addDescMetadata(parseDescMetadata(element));
            } else if (name.equals("res")) {
                // parseResource returns null for a protocolInfo it cannot parse. That null is
                // added as is and is skipped again when the container is written out.
                container.addResource(parseResource(element));
            } else if (!parseObjectElement(container, element)) {

                // searchClass and createClass are not known to parseUpnpElement, so they only get
                // here after it returns false. includeDerived is true only for the exact text
                // "true"; "1" or "TRUE" give false.
                if ("urn:schemas-upnp-org:metadata-1-0/upnp/".equals(element
                        .getNamespaceURI())) {
                    if ("searchClass".equals(element.getName())) {
                        container.getSearchClasses().add(
                                new DIDLObject.UpnpClass(element.getText(),
                                        element.attributeValue("name"), "true"
                                                .equals(element
                                                        .attributeValue("includeDerived"))));
                    }
                    if ("createClass".equals(element.getName())) {
                        container.getCreateClasses()
                                .add(new DIDLObject.UpnpClass(
                                        element.getText(),
                                        element.attributeValue("name"),
                                        "true".equals(element
                                                .attributeValue("includeDerived"))));
                    }
                }
            }
        }
        // A missing title is replaced so the container can still be shown, but a missing class is
        // only logged; generateContainer later throws for a container without a class.
        if (container.getTitle() == null) {
            Log.w(TAG, "In DIDL content, missing 'dc:title' element for container: "
                    + container.getId());
            container.setTitle(UNKNOWN_TITLE);
        }
        if (container.getClazz() == null) {
            Log.w(TAG,  "In DIDL content, missing 'upnp:class' element for container: "
                    + container.getId());
        }
        return container;
    }

    @SuppressWarnings("unchecked")
    private static Item parseItem(Element itemElement) throws UpnpException {
        if (!itemElement.getNamespaceURI().equals(
                "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/"))
            throw new UpnpException(UpnpError.INVALID_ARGUMENT,
                    "xmlns not found: urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
        Item item = new Item();
        item.setId(itemElement.attributeValue("id"));
        item.setParentID(itemElement.attributeValue("parentID"));
        item.setRestricted(BooleanUtil.valueOf(itemElement
                .attributeValue("restricted")));
        // setRefID is called only when the attribute exists.
        if (itemElement.attributeValue("refID") != null) {
            item.setRefID(itemElement.attributeValue("refID"));
        }
        // Items have no searchClass or createClass handling, and the result of parseObjectElement
        // is ignored. Children it does not recognise, including those from other namespaces, are
        // therefore dropped without a log.
        for (Element element : (List<Element>) itemElement.elements()) {
            String name = element.getName();
            if (name.equals("desc")) {
                item.addDescMetadata(parseDescMetadata(element));
            } else if (name.equals("res")) {
                item.addResource(parseResource(element));
            } else {
                parseObjectElement(item, element);
            }
        }

        // Same defaults as for containers: the title falls back to UNKNOWN_TITLE, and a missing
        // class is only logged.
        if (item.getTitle() == null) {
            Log.w(TAG, "In DIDL content, missing 'dc:title' element for item: "
                    + item.getId());
            item.setTitle(UNKNOWN_TITLE);
        }
        if (item.getClazz() == null) {
            Log.w(TAG, "In DIDL content, missing 'upnp:class' element for item: "
                    + item.getId());
        }
        return item;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static DescMeta parseDescMetadata(Element descElement)
            throws UpnpException {
        // The id attribute is stored even when absent, as null. generateDescMetadata throws for a
        // desc without an id or nameSpace, so such a desc parses but cannot be written back.
        DescMeta descMetadata = new DescMeta();
        // @id
        descMetadata.setId(descElement.attributeValue("id"));
        // @type
        if (descElement.attributeValue("type") != null) {
            descMetadata.setType(descElement.attributeValue("type"));
        }
        // @nameSpace
        if (descElement.attributeValue("nameSpace") != null) {
            // URI.create throws IllegalArgumentException for a malformed nameSpace value, and
            // nothing here or in parse catches it.
            descMetadata.setNameSpace(URI.create(descElement
                    .attributeValue("nameSpace")));
        }
        // The element's content, as dom4j's getData returns it, becomes the metadata;
        // populateDescMetadata writes it back only when it is a String.
        descMetadata.setMetadata(descElement.getData());
        return descMetadata;
    }

    private static Res parseResource(final Element resElement)
            throws UpnpException {
        Res resource = new Res();

        if (resElement.attributeValue("importUri") != null) {
            // A malformed importUri makes URI.create throw IllegalArgumentException, which aborts
            // the whole parse.
            resource.setImportUri(URI.create(
                    resElement.attributeValue("importUri")));
        }
        // If the ProtocolInfo constructor rejects the attribute, the whole resource is dropped by
        // returning null rather than kept with partial attributes.
        try {
            resource.setProtocolInfo(new ProtocolInfo(
                    resElement.attributeValue("protocolInfo")));
        } catch (InvalidValueException ex) {
            Log.w(TAG,
                    "In DIDL content, invalid resource protocol info: " + ex);
            return null;
        }
        if (resElement.attributeValue("size") != null) {
            // Numeric attributes go through toLongOrNull, so a value that is not a plain integer
            // is stored as null instead of failing the parse: size="2048" gives 2048, while
            // size="2 KB" gives null.
            resource.setSize(toLongOrNull(resElement.attributeValue("size")));
        }
        if (resElement.attributeValue("duration") != null) {
            // duration is stored as raw text, without any conversion.
            resource.setDuration(resElement.attributeValue("duration"));
        }
        // @bitrate
        if (resElement.attributeValue("bitrate") != null) {
            resource.setBitrate(toLongOrNull(
                    resElement.attributeValue("bitrate")));
        }
        // @sampleFrequency
        if (resElement.attributeValue("sampleFrequency") != null) {
            resource.setSampleFrequency(toLongOrNull(
                    resElement.attributeValue("sampleFrequency")));
        }
        // @bitsPerSample
        if (resElement.attributeValue("bitsPerSample") != null) {
            resource.setBitsPerSample(toLongOrNull(
                    resElement.attributeValue("bitsPerSample")));
        }
        // @nrAudioChannels
        if (resElement.attributeValue("nrAudioChannels") != null) {
            resource.setNrAudioChannels(toLongOrNull(
                    resElement.attributeValue("nrAudioChannels")));
        }

        if (resElement.attributeValue("colorDepth") != null) {
            resource.setColorDepth(toLongOrNull(
                    resElement.attributeValue("colorDepth")));
        }
        
        // @protection
        if (resElement.attributeValue("protection") != null) {
            resource.setProtection(resElement.attributeValue("protection"));
        }
        // @resolution
        if (resElement.attributeValue("resolution") != null) {
            resource.setResolution(resElement.attributeValue("resolution"));
        }
        // The element text is the resource URI, stored as a plain string without URI validation.
        resource.setValue(resElement.getText());
        return resource;
    }

    /**
     * Dispatches only by namespace: dc and upnp elements go to their name tables, and any other
     * namespace yields false. The boolean tells the caller whether the element was used.
     */
    private static boolean parseObjectElement(DIDLObject object, Element element) {
        boolean valid = false;
        String nsURI = element.getNamespaceURI();

        if ("http://purl.org/dc/elements/1.1/".equals(nsURI)) {
            valid = parseDcElement(object, element);
        } else if ("urn:schemas-upnp-org:metadata-1-0/upnp/".equals(nsURI)) {
            valid = parseUpnpElement(object, element);
        }
        return valid;
    }

    private static boolean parseDcElement(DIDLObject object, Element element) {
        // found starts true and is cleared only by the final else, so every matched name reports
        // true.
        boolean found = true;
        String name = element.getName();

        if ("title".equals(name)) {
            // title and creator are set directly on the object. Every other dc element becomes a
            // typed property passed to addProperty, so a repeated element calls addProperty once
            // per occurrence.
            object.setTitle(element.getText());

        } else if ("creator".equals(name)) {
            object.setCreator(element.getText());

        } else if ("description".equals(name)) {
            object.addProperty(new DIDLObject.Property.DC.DESCRIPTION(
                    element.getText()));

        } else if ("publisher".equals(name)) {
            object.addProperty(new DIDLObject.Property.DC.PUBLISHER(
                    new Person(element.getText())));

        } else if ("contributor".equals(name)) {
            object.addProperty(new DIDLObject.Property.DC.CONTRIBUTOR(
                    new Person(element.getText())));

        } else if ("date".equals(name)) {
            object.addProperty(new DIDLObject.Property.DC.DATE(
                    element.getText()));

        } else if ("language".equals(name)) {
            object.addProperty(new DIDLObject.Property.DC.LANGUAGE(
                    element.getText()));

        } else if ("rights".equals(name)) {
            object.addProperty(new DIDLObject.Property.DC.RIGHTS(
                    element.getText()));

        } else if ("relation".equals(name)) {
            // relation text must be a valid URI; otherwise URI.create throws
            // IllegalArgumentException, which propagates out of the parse.
            object.addProperty(new DIDLObject.Property.DC.RELATION(
                    URI.create(element.getText())));

        } else {
            found = false;
        }
        return found;
    }

    private static boolean parseUpnpElement(DIDLObject object, Element element) {
        boolean found = true;
        String name = element.getName();

        if ("writeStatus".equals(name)) {
            try {
                // An unrecognised writeStatus value is logged and ignored rather than failing the
                // object, so this element then leaves the object's write status unset.
                object.setWriteStatus(WriteStatus.valueOf(element.getText()));
            } catch (Exception ex) {
                Log.i(TAG, "Ignoring invalid writeStatus value: " + element.getText());
            }

        } else if ("class".equals(name)) {
            // class keeps the class text and its optional name attribute; no includeDerived is
            // read here.
            object.setClazz(new DIDLObject.UpnpClass(element.getText(),
                    element.attributeValue("name")));

        } else if ("artist".equals(name)) {
            // artist, actor and author keep an optional role attribute through PersonWithRole,
            // while producer and director below keep only the name.
            object.addProperty(new DIDLObject.Property.UPNP.ARTIST(
                    new PersonWithRole(element.getText(),
                            element.attributeValue("role"))));

        } else if ("actor".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.ACTOR(
                    new PersonWithRole(element.getText(),
                            element.attributeValue("role"))));

        } else if ("author".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.AUTHOR(
                    new PersonWithRole(element.getText(),
                            element.attributeValue("role"))));

        } else if ("producer".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.PRODUCER(
                    new Person(element.getText())));

        } else if ("director".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.DIRECTOR(
                    new Person(element.getText())));

        } else if ("longDescription".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.LONG_DESCRIPTION(
                    element.getText()));

        } else if ("storageUsed".equals(name)) {
            // The storage sizes must be decimal long text. Unlike res attributes they do not use
            // toLongOrNull, so bad text throws NumberFormatException out of the parse.
            object.addProperty(new DIDLObject.Property.UPNP.STORAGE_USED(
                    Long.valueOf(element.getText())));

        } else if ("storageTotal".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.STORAGE_TOTAL(
                    Long.valueOf(element.getText())));

        } else if ("storageFree".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.STORAGE_FREE(
                    Long.valueOf(element.getText())));
        } else if ("storageMaxPartition".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.STORAGE_MAX_PARTITION(
                    Long.valueOf(element.getText())));

        } else if ("storageMedium".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.STORAGE_MEDIUM(
                    StorageMedium.valueOrVendorSpecificOf(element.getText())));

        } else if ("genre".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.GENRE(
                    element.getText()));

        } else if ("album".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.ALBUM(
                    element.getText()));

        } else if ("playlist".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.PLAYLIST(
                    element.getText()));

        } else if ("region".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.REGION(
                    element.getText()));

        } else if ("rating".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.RATING(
                    element.getText()));

        } else if ("toc".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.TOC(
                    element.getText()));

        } else if ("albumArtURI".equals(name)) {
            // albumArtURI is the only property that also carries an attribute. The dlna profileID
            // is attached under the dlna namespace, and its value is passed on as is, which is
            // null when the attribute is absent.
            DIDLObject.Property<URI> property =
                    new DIDLObject.Property.UPNP.ALBUM_ART_URI(
                            URI.create(element.getText()));

            property.addAttribute(
                    new DIDLObject.Property.DLNA.PROFILE_ID(
                            new DIDLAttribute(
                                    "urn:schemas-dlna-org:metadata-1-0/",
                                    "dlna",
                                    element.attributeValue("profileID"))));
            object.addProperty(property);

        } else if ("artistDiscographyURI".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.ARTIST_DISCO_URI(
                    URI.create(element.getText())));

        } else if ("lyricsURI".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.LYRICS_URI(
                    URI.create(element.getText())));

        } else if ("icon".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.ICON(
                    URI.create(element.getText())));

        } else if ("radioCallSign".equals(name)) {
            object.addProperty(new DIDLObject.Property.UPNP.RADIO_CALL_SIGN(
                    element.getText()));

        } else if ("radioStationID".equals(name)) {
            object.addProperty(
                    new DIDLObject.Property.UPNP.RADIO_STATION_ID(
                            element.getText()));

        } else if ("radioBand".equals(name)) {
            object.addProperty(
                    new DIDLObject.Property.UPNP.RADIO_BAND(
                            element.getText()));

        } else if ("channelNr".equals(name)) {
            // channelNr, DVDRegionCode and originalTrackNumber use Integer.valueOf and throw
            // NumberFormatException on text that is not a decimal int.
            object.addProperty(
                    new DIDLObject.Property.UPNP.CHANNEL_NR(
                            Integer.valueOf(element.getText())));

        } else if ("channelName".equals(name)) {
            object.addProperty(
                    new DIDLObject.Property.UPNP.CHANNEL_NAME(
                            element.getText()));

        } else if ("scheduledStartTime".equals(name)) {
            object.addProperty(
                    new DIDLObject.Property.UPNP.SCHEDULED_START_TIME(
                            element.getText()));

        } else if ("scheduledEndTime".equals(name)) {
            object.addProperty(
                    new DIDLObject.Property.UPNP.SCHEDULED_END_TIME(
                            element.getText()));

        } else if ("DVDRegionCode".equals(name)) {
            object.addProperty(
                    new DIDLObject.Property.UPNP.DVD_REGION_CODE(
                            Integer.valueOf(element.getText())));

        } else if ("originalTrackNumber".equals(name)) {
            object.addProperty(
                    new DIDLObject.Property.UPNP.ORIGINAL_TRACK_NUMBER(
                            Integer.valueOf(element.getText())));

        } else if ("userAnnotation".equals(name)) {
            object.addProperty(
                    new DIDLObject.Property.UPNP.USER_ANNOTATION(
                            element.getText()));

        } else {
            found = false;
        }
        return found;
    }

    /**
     * Converts optional numeric attributes without throwing: "44100" gives 44100, while "", "44.1"
     * or a value beyond the long range give null.
     */
    private static Long toLongOrNull(String str) {
        try {
            return Long.valueOf(str);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Serialises the content as a DIDL-Lite string. It passes false for allResources, so items
     * held inside containers are not written; only top-level containers, items and desc blocks
     * appear.
     */
    public static String toXml(DIDLContent didl) {
        return generateRoot(didl, false);
    }

    private static String generateRoot(DIDLContent didl, boolean allResources) {
        Document doc = DocumentHelper.createDocument();
        // The default namespace is DIDL-Lite, and upnp, dc and dlna are bound to fixed prefixes on
        // the root element.
        Element didlElement = doc
                .addElement("DIDL-Lite")
                .addNamespace("", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/")
                .addNamespace("upnp",
                        "urn:schemas-upnp-org:metadata-1-0/upnp/").addNamespace(
                        "dc",
                        "http://purl.org/dc/elements/1.1/").addNamespace(
                        "dlna",
                        "urn:schemas-dlna-org:metadata-1-0/");
        // Containers come first, then items, then desc blocks, each group in list order. Null
        // items and desc entries are skipped, while containers are passed on without a null check.
        for (Container c : didl.getContainers()) {
            generateContainer(c, didlElement, "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/", allResources);
        }

        for (Item i : didl.getItems()) {
            if (i != null)
                generateItem(i, didlElement, "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
        }

        for (DescMeta<?> descMetadata : didl.getDescMetadata()) {
            if (descMetadata != null)
                generateDescMetadata(descMetadata, didlElement,
                        "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
        }
        return doc.asXML();
    }

    private static void generateContainer(Container container, Element parent,
            String namespace, boolean returnAllResources) {
        // The class, id and parentID are required; a missing one throws a runtime exception that
        // aborts the whole toXml call.
        if (container.getClazz() == null) {
            throw new RuntimeException(
                    "Missing 'upnp:class' element for container: "
                            + container.getId());
        }
        Element containerElement = parent.addElement("container", namespace);
        if (container.getId() != null) {
            containerElement.addAttribute("id", container.getId());
        } else {
            throw new NullPointerException("Missing id on container: "
                    + container);
        }
        if (container.getParentID() != null) {
            containerElement.addAttribute("parentID", container.getParentID());
        } else {
            throw new NullPointerException(
                    "Missing parent id on container: " + container);
        }
        // childCount is left out when null, while restricted and searchable are always written
        // using BooleanUtil.toInt.
        if (container.getChildCount() != null) {
            containerElement.addAttribute("childCount",
                    Integer.toString(container.getChildCount().intValue()));
        }
        containerElement.addAttribute("restricted",
                BooleanUtil.toInt(container.isRestricted()));
        containerElement.addAttribute("searchable",
                BooleanUtil.toInt(container.isSearchable()));

        String title = container.getTitle();
        if (title == null) {
            Log.d(TAG, "Missing 'dc:title' element for container: "
                    + container.getId());
            title = UNKNOWN_TITLE;
        }

        // title is always written, with UNKNOWN_TITLE used only in the XML. creator is also always
        // written, with empty text when unset, whereas items leave it out.
        containerElement.addElement("title", "http://purl.org/dc/elements/1.1/").setText(title);
        if (container.getCreator() != null) {
            containerElement.addElement("creator", "http://purl.org/dc/elements/1.1/").setText(
                    container.getCreator());
        } else {
            containerElement.addElement("creator", "http://purl.org/dc/elements/1.1/").setText(
                    "");
        }
        // The class is written without includeDerived, while searchClass and createClass entries
        // carry it.
        appendClass(containerElement, container.getClazz(), "class",
                "urn:schemas-upnp-org:metadata-1-0/upnp/", false);
        for (DIDLObject.UpnpClass clazz : container.getSearchClasses()) {
            appendClass(containerElement, clazz, "searchClass",
                    "urn:schemas-upnp-org:metadata-1-0/upnp/", true);
        }
        for (DIDLObject.UpnpClass clazz : container.getCreateClasses()) {
            appendClass(containerElement, clazz, "createClass",
                    "urn:schemas-upnp-org:metadata-1-0/upnp/", true);
        }
        // upnp properties come before dc properties; each appendProperties call writes only the
        // properties filed under the given namespace marker class.
        appendProperties(containerElement, container,
                "upnp",
                DIDLObject.Property.UPNP.NAMESPACE.class,
                "urn:schemas-upnp-org:metadata-1-0/upnp/");
        appendProperties(containerElement, container,
                "dc",
                DIDLObject.Property.DC.NAMESPACE.class,
                "http://purl.org/dc/elements/1.1/");

        // Nested items are written only when returnAllResources is true, which toXml never passes.
        if (returnAllResources) {
            for (Item item : container.getItems())
                if (item != null)
                    generateItem(item, containerElement, namespace);
        }

        // Null resources, such as those from a res whose protocolInfo failed to parse, are
        // skipped.
        for (Res res : container.getResources()) {
            if (res != null)
                generateResource(res, containerElement, namespace);
        }

        for (DescMeta<?> descMetadata : container.getDescMetadata()) {
            if (descMetadata != null)
                generateDescMetadata(descMetadata, containerElement, namespace);
        }
    }

    private static void generateItem(Item item, Element parent,
            String namespace) {
        // Same requirements as for containers: a missing class, id or parentID throws and aborts
        // toXml.
        if (item.getClazz() == null) {
            throw new RuntimeException(
                    "Missing 'upnp:class' element for item: " + item.getId());
        }
        Element itemElement = parent.addElement("item", namespace);
        if (item.getId() != null) {
            itemElement.addAttribute("id", item.getId());
        } else {
            throw new NullPointerException("Missing id on item: " + item);
        }
        if (item.getParentID() != null) {
            itemElement.addAttribute("parentID", item.getParentID());
        } else {
            throw new NullPointerException("Missing parent id on item: " + item);
        }
        // refID is optional, while restricted is always written.
        if (item.getRefID() != null) {
            itemElement.addAttribute("refID", item.getRefID());
        }
        itemElement.addAttribute("restricted",
                BooleanUtil.toInt(item.isRestricted()));

        String title = item.getTitle();
        if (title == null) {
            Log.d(TAG, "Missing 'dc:title' element for item: " + item.getId());
            title = UNKNOWN_TITLE;
        }

        itemElement.addElement("title", "http://purl.org/dc/elements/1.1/").setText(title);
        if (item.getCreator() != null) {
            itemElement.addElement("creator", "http://purl.org/dc/elements/1.1/").setText(
                    item.getCreator());
        }

        // writeStatus is always written. It falls back to NOT_WRITABLE, with a warning, when the
        // item has none, for example after parseUpnpElement ignored an invalid value.
        String writeStatus = null;
        if (item.getWriteStatus() != null) {
            writeStatus = item.getWriteStatus().toString();
        } else {
            Log.w(TAG, "writeStatus is null");
            writeStatus = WriteStatus.NOT_WRITABLE.toString();
        }
        itemElement.addElement("writeStatus", "urn:schemas-upnp-org:metadata-1-0/upnp/").setText(writeStatus);

        appendClass(itemElement, item.getClazz(), "class", "urn:schemas-upnp-org:metadata-1-0/upnp/",
                false);

        appendProperties(itemElement, item, "upnp",
                DIDLObject.Property.UPNP.NAMESPACE.class, "urn:schemas-upnp-org:metadata-1-0/upnp/");
        appendProperties(itemElement, item, "dc",
                DIDLObject.Property.DC.NAMESPACE.class, "http://purl.org/dc/elements/1.1/");
        // Items also write properties filed under the SEC namespace marker with the sec prefix,
        // which containers do not.
        appendProperties(itemElement, item, "sec",
                DIDLObject.Property.SEC.NAMESPACE.class, "http://www.sec.co.kr/");

        for (Res resource : item.getResources()) {
            if (resource != null)
                generateResource(resource, itemElement, namespace);
        }

        for (DescMeta<?> descMetadata : item.getDescMetadata()) {
            if (descMetadata != null)
                generateDescMetadata(descMetadata, itemElement, namespace);
        }
    }

    private static void generateResource(Res resource, Element parent,
            String namespace) {
        // A resource needs both its URI text and its protocolInfo, and either one missing throws
        // before any element is added. The other attributes, the same set parseResource reads, are
        // written only when non-null.
        if (resource.getValue() == null) {
            throw new RuntimeException("Missing resource URI value"
                    + resource);
        }
        if (resource.getProtocolInfo() == null) {
            throw new RuntimeException("Missing resource protocol info: "
                    + resource);
        }
        Element resourceElement = parent.addElement("res", namespace);
        resourceElement.setText(resource.getValue());
        resourceElement.addAttribute("protocolInfo", resource.getProtocolInfo()
                .toString());
        if (resource.getImportUri() != null) {
            resourceElement.addAttribute("importUri", resource.getImportUri()
                    .toString());
        }
        if (resource.getSize() != null) {
            resourceElement.addAttribute("size", resource.getSize().toString());
        }

        if (resource.getDuration() != null) {
            resourceElement.addAttribute("duration", resource.getDuration());
        }

        if (resource.getBitrate() != null) {
            resourceElement.addAttribute("bitrate", resource.getBitrate()
                    .toString());
        }
        if (resource.getSampleFrequency() != null) {
            resourceElement.addAttribute("sampleFrequency", resource
                    .getSampleFrequency().toString());
        }
        if (resource.getBitsPerSample() != null) {
            resourceElement.addAttribute("bitsPerSample", resource
                    .getBitsPerSample().toString());
        }
        if (resource.getNrAudioChannels() != null) {
            resourceElement.addAttribute("nrAudioChannels", resource
                    .getNrAudioChannels().toString());
        }
        if (resource.getColorDepth() != null) {
            resourceElement.addAttribute("colorDepth", resource
                    .getColorDepth().toString());
        }
        if (resource.getProtection() != null) {
            resourceElement.addAttribute("protection",
                    resource.getProtection());
        }
        if (resource.getResolution() != null) {
            resourceElement.addAttribute("resolution",
                    resource.getResolution());
        }
    }

    private static void generateDescMetadata(DescMeta<?> descMetadata,
            Element parent, String namespace) {
        // A desc needs both id and nameSpace, while type is optional; both checks run before the
        // element is added.
        if (descMetadata.getId() == null) {
            throw new RuntimeException(
                    "Missing id of description metadata: " + descMetadata);
        }
        if (descMetadata.getNameSpace() == null) {
            throw new RuntimeException(
                    "Missing namespace of description metadata: "
                            + descMetadata);
        }
        Element descElement = parent.addElement("desc", namespace);
        descElement.addAttribute("id", descMetadata.getId());
        descElement.addAttribute("nameSpace", descMetadata.getNameSpace()
                .toString());
        if (descMetadata.getType() != null) {
            descElement.addAttribute("type", descMetadata.getType());
        }
        populateDescMetadata(descElement, descMetadata);
    }

    private static void populateDescMetadata(Element descElement,
            DescMeta<?> descMetadata) {
        // Only String metadata is written, as text content; metadata of any other type leaves the
        // desc element with attributes but no content.
        if (descMetadata.getMetadata() instanceof String) {
            descElement.addText((String) descMetadata.getMetadata());
        }
    }

    private static void appendClass(Element parentElement,
            DIDLObject.UpnpClass clazz, String elementName, String namespaceURI,
            boolean isDescription) {
        Element appendedElement = parentElement.addElement(elementName,
                namespaceURI);
        // The name attribute is left out for a null or empty friendly name. For example, a search
        // class with value object.item.audioItem, no name and includeDerived true becomes a
        // searchClass element with includeDerived="true" and that text.
        if ((clazz.getFriendlyName() != null)
                && (clazz.getFriendlyName().length() > 0)) {
            appendedElement.addAttribute("name", clazz.getFriendlyName());
        }
        if (isDescription) {
            appendedElement.addAttribute("includeDerived",
                    Boolean.toString(clazz.isIncludeDerived()));
        }
        appendedElement.setText(clazz.getValue());
    }

    private static void appendProperties(Element parentElement,
            DIDLObject object, String namespacePrefix,
            Class<? extends DIDLObject.Property.NAMESPACE> namespace,
            String namespaceURI) {

        // Each property becomes one child element, named by its descriptor and placed in the given
        // namespace URI, in the order the object returns them; setOnElement then writes the
        // property's value onto that element.
        List<DIDLObject.Property<Object>> properties = object
                .getPropertiesByNamespace(namespace);
        for (DIDLObject.Property<Object> property : properties) {
            Element element = parentElement.addElement(
                    property.getDescriptorName(), namespaceURI);
            property.setOnElement(element);
        }
    }
}
