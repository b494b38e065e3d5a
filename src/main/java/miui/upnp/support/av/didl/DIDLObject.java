/*
 * Models one DIDL-Lite object as plain mutable state: scalar fields for identity, title, creator,
 * restriction and class, plus three insertion-ordered lists for resources, desc entries and
 * metadata properties. Each property is a typed wrapper whose concrete subclass fixes the
 * element's local name and whose marker interface places it in a namespace group. Callers add
 * properties in order, read them back filtered by group through getPropertiesByNamespace, and
 * write each one onto a dom4j Element with setOnElement. Namespaced attributes such as a DLNA
 * profile are themselves properties holding a DIDLAttribute, attached to another property and
 * written after its text.
 */
package miui.upnp.support.av.didl;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import miui.upnp.support.av.didl.basetype.DescMeta;
import miui.upnp.support.av.didl.basetype.Person;
import miui.upnp.support.av.didl.basetype.PersonWithRole;
import miui.upnp.support.av.didl.basetype.Res;
import miui.upnp.support.av.didl.basetype.StorageMedium;
import miui.upnp.support.av.didl.basetype.WriteStatus;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * What containers and items share: identity, title, creator, class, resources, desc entries and
 * the dc/upnp properties in the order they were added.
 */
public abstract class DIDLObject {

    /**
     * Scalar fields start as null, or false for restricted, and stay that way until their setters
     * run; no setter checks its argument.
     */
    private String id;
    private String parentID;
    private String title;
    private String creator;
    private boolean restricted;
    private WriteStatus writeStatus;
    /**
     * Named clazz because class is a reserved word in Java.
     */
    private UpnpClass clazz;
    /**
     * Resources and desc entries are returned as the live lists, so changes made through a
     * returned list show up in this object.
     */
    private List<Res> resources = new ArrayList<Res>();
    /**
     * Has no getter; these are read only through getPropertiesByNamespace. addProperty appends
     * without checking, so the same property added twice appears twice in every matching query.
     */
    private List<Property<?>> properties = new ArrayList<Property<?>>();
    private List<DescMeta<?>> descMetadata = new ArrayList<DescMeta<?>>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public WriteStatus getWriteStatus() {
        return writeStatus;
    }

    public void setWriteStatus(WriteStatus writeStatus) {
        this.writeStatus = writeStatus;
    }

    public UpnpClass getClazz() {
        return clazz;
    }

    public void setClazz(UpnpClass clazz) {
        this.clazz = clazz;
    }

    public List<Res> getResources() {
        return resources;
    }

    public void addResource(Res resource) {
        resources.add(resource);
    }

    public List<DescMeta<?>> getDescMetadata() {
        return descMetadata;
    }

    public void addDescMetadata(DescMeta<?> descMeta) {
        descMetadata.add(descMeta);
    }

    public void addProperty(Property<?> property) {
        properties.add(property);
    }

    /**
     * The properties that implement the given NAMESPACE interface, e.g. Property.DC.NAMESPACE.
     */
    @SuppressWarnings("unchecked")
    public List<Property<Object>> getPropertiesByNamespace(Class<? extends Property.NAMESPACE> namespace) {
        // A new list is built on each call, so changing the result leaves this object's list
        // alone, though the Property instances themselves are shared.
        List<Property<Object>> list = new ArrayList<Property<Object>>();
        for (Property<?> property : properties) {
            // isInstance also matches subinterfaces: after adding DC.DATE then UPNP.GENRE,
            // DC.NAMESPACE.class yields [DATE] while Property.NAMESPACE.class yields [DATE,
            // GENRE]. A property that implements no marker, such as DLNA.PROFILE_ID, is never
            // returned even if it was added here.
            if (namespace.isInstance(property)) {
                // The unchecked cast only widens the static type; getValue then returns Object, so
                // callers cast back to the value type the subclass declares.
                list.add((Property<Object>) property);
            }
        }
        return list;
    }

    /**
     * A upnp:class, upnp:searchClass or upnp:createClass value, e.g. "object.item.audioItem".
     */
    public static class UpnpClass {

        private String value;
        private String friendlyName;
        /**
         * Only stored and returned here; nothing in this class reads it.
         */
        private boolean includeDerived;

        /**
         * Leaves includeDerived false.
         */
        public UpnpClass(String value, String friendlyName) {
            this(value, friendlyName, false);
        }

        public UpnpClass(String value, String friendlyName, boolean includeDerived) {
            this.value = value;
            this.friendlyName = friendlyName;
            this.includeDerived = includeDerived;
        }

        public String getValue() {
            return value;
        }

        public String getFriendlyName() {
            return friendlyName;
        }

        public boolean isIncludeDerived() {
            return includeDerived;
        }
    }

    /**
     * One metadata element: its local name (the descriptor name) and value. The nested classes
     * group the properties by namespace; DIDLParser gives each group its namespace URI.
     */
    public static abstract class Property<V> {

        /**
         * Marks the namespace group a property belongs to.
         */
        public interface NAMESPACE {
        }

        private V value;
        private String descriptorName;
        /**
         * Each entry's own descriptor name becomes the attribute's local name, while its
         * DIDLAttribute value supplies the prefix, namespace URI and attribute text.
         */
        private List<Property<DIDLAttribute>> attributes = new ArrayList<Property<DIDLAttribute>>();

        /**
         * Protected so a property is built only through a subclass, which fixes descriptorName;
         * the name is used as given and is case-sensitive, as DVDRegionCode shows.
         */
        protected Property(V value, String descriptorName) {
            this.value = value;
            this.descriptorName = descriptorName;
        }

        public V getValue() {
            return value;
        }

        public String getDescriptorName() {
            return descriptorName;
        }

        public void addAttribute(Property<DIDLAttribute> attribute) {
            attributes.add(attribute);
        }

        /**
         * Writes the value as the element's text and each attribute in its own namespace; an
         * attribute with a null value is left out.
         */
        public void setOnElement(Element element) {
            // The value must be non-null because toString is called on it; a URI is written in its
            // string form and a Long or Integer in decimal. setText replaces any text already on
            // the element.
            element.setText(value.toString());
            for (Property<DIDLAttribute> attribute : attributes) {
                DIDLAttribute a = attribute.getValue();
                // For example, a PROFILE_ID whose DIDLAttribute has prefix dlna adds
                // dlna:profileID in that attribute's own namespace rather than the element's.
                // Attributes are written in the order addAttribute received them, and a null
                // DIDLAttribute fails here.
                element.addAttribute(QName.get(attribute.getDescriptorName(), a.getPrefix(),
                        a.getNamespaceURI()), a.getValue());
            }
        }

        /**
         * Dublin Core properties (dc:).
         */
        public static class DC {

            /**
             * Marker only; every DC class below implements it so getPropertiesByNamespace can
             * select them as a group.
             */
            public interface NAMESPACE extends Property.NAMESPACE {
            }

            public static class DESCRIPTION extends Property<String> implements NAMESPACE {
                public DESCRIPTION(String value) {
                    super(value, "description");
                }
            }

            /**
             * PUBLISHER and CONTRIBUTOR hold a Person, whose text on the element is whatever
             * Person.toString returns.
             */
            public static class PUBLISHER extends Property<Person> implements NAMESPACE {
                public PUBLISHER(Person value) {
                    super(value, "publisher");
                }
            }

            public static class CONTRIBUTOR extends Property<Person> implements NAMESPACE {
                public CONTRIBUTOR(Person value) {
                    super(value, "contributor");
                }
            }

            public static class DATE extends Property<String> implements NAMESPACE {
                public DATE(String value) {
                    super(value, "date");
                }
            }

            public static class LANGUAGE extends Property<String> implements NAMESPACE {
                public LANGUAGE(String value) {
                    super(value, "language");
                }
            }

            public static class RIGHTS extends Property<String> implements NAMESPACE {
                public RIGHTS(String value) {
                    super(value, "rights");
                }
            }

            /**
             * Typed as URI, so a caller must pass an already parsed URI; its text is URI.toString.
             */
            public static class RELATION extends Property<URI> implements NAMESPACE {
                public RELATION(URI value) {
                    super(value, "relation");
                }
            }
        }

        /**
         * UPnP ContentDirectory properties (upnp:).
         */
        public static class UPNP {

            /**
             * Marker for upnp properties; PERSON_WITH_ROLE implements it, so ARTIST, ACTOR and
             * AUTHOR belong to this group too.
             */
            public interface NAMESPACE extends Property.NAMESPACE {
            }

            /**
             * A person property that also writes the role attribute.
             */
            public static abstract class PERSON_WITH_ROLE extends Property<PersonWithRole> implements NAMESPACE {
                /**
                 * ARTIST, ACTOR and AUTHOR each pass their own descriptor name here; the value
                 * type carries the role alongside the person.
                 */
                protected PERSON_WITH_ROLE(PersonWithRole value, String descriptorName) {
                    super(value, descriptorName);
                }

                @Override
                public void setOnElement(Element element) {
                    // Text and namespaced attributes are written first, then the plain role
                    // attribute with no namespace; getValue() must be non-null for both steps, and
                    // dom4j leaves a null role out.
                    super.setOnElement(element);
                    element.addAttribute("role", getValue().getRole());
                }
            }

            public static class ARTIST extends PERSON_WITH_ROLE {
                public ARTIST(PersonWithRole value) {
                    super(value, "artist");
                }
            }

            public static class ACTOR extends PERSON_WITH_ROLE {
                public ACTOR(PersonWithRole value) {
                    super(value, "actor");
                }
            }

            public static class AUTHOR extends PERSON_WITH_ROLE {
                public AUTHOR(PersonWithRole value) {
                    super(value, "author");
                }
            }

            /**
             * PRODUCER and DIRECTOR hold a plain Person, so unlike ARTIST they write no role
             * attribute.
             */
            public static class PRODUCER extends Property<Person> implements NAMESPACE {
                public PRODUCER(Person value) {
                    super(value, "producer");
                }
            }

            public static class DIRECTOR extends Property<Person> implements NAMESPACE {
                public DIRECTOR(Person value) {
                    super(value, "director");
                }
            }

            public static class LONG_DESCRIPTION extends Property<String> implements NAMESPACE {
                public LONG_DESCRIPTION(String value) {
                    super(value, "longDescription");
                }
            }

            /**
             * The four storage sizes are Long values; setOnElement writes them as decimal text.
             */
            public static class STORAGE_USED extends Property<Long> implements NAMESPACE {
                public STORAGE_USED(Long value) {
                    super(value, "storageUsed");
                }
            }

            public static class STORAGE_TOTAL extends Property<Long> implements NAMESPACE {
                public STORAGE_TOTAL(Long value) {
                    super(value, "storageTotal");
                }
            }

            public static class STORAGE_FREE extends Property<Long> implements NAMESPACE {
                public STORAGE_FREE(Long value) {
                    super(value, "storageFree");
                }
            }

            public static class STORAGE_MAX_PARTITION extends Property<Long> implements NAMESPACE {
                public STORAGE_MAX_PARTITION(Long value) {
                    super(value, "storageMaxPartition");
                }
            }

            /**
             * Written through StorageMedium's toString.
             */
            public static class STORAGE_MEDIUM extends Property<StorageMedium> implements NAMESPACE {
                public STORAGE_MEDIUM(StorageMedium value) {
                    super(value, "storageMedium");
                }
            }

            public static class GENRE extends Property<String> implements NAMESPACE {
                public GENRE(String value) {
                    super(value, "genre");
                }
            }

            public static class ALBUM extends Property<String> implements NAMESPACE {
                public ALBUM(String value) {
                    super(value, "album");
                }
            }

            public static class PLAYLIST extends Property<String> implements NAMESPACE {
                public PLAYLIST(String value) {
                    super(value, "playlist");
                }
            }

            public static class REGION extends Property<String> implements NAMESPACE {
                public REGION(String value) {
                    super(value, "region");
                }
            }

            public static class RATING extends Property<String> implements NAMESPACE {
                public RATING(String value) {
                    super(value, "rating");
                }
            }

            public static class TOC extends Property<String> implements NAMESPACE {
                public TOC(String value) {
                    super(value, "toc");
                }
            }

            /**
             * Like the other URI-valued properties here, the text is URI.toString.
             */
            public static class ALBUM_ART_URI extends Property<URI> implements NAMESPACE {
                public ALBUM_ART_URI(URI value) {
                    super(value, "albumArtURI");
                }
            }

            public static class ARTIST_DISCO_URI extends Property<URI> implements NAMESPACE {
                public ARTIST_DISCO_URI(URI value) {
                    super(value, "artistDiscographyURI");
                }
            }

            public static class LYRICS_URI extends Property<URI> implements NAMESPACE {
                public LYRICS_URI(URI value) {
                    super(value, "lyricsURI");
                }
            }

            public static class ICON extends Property<URI> implements NAMESPACE {
                public ICON(URI value) {
                    super(value, "icon");
                }
            }

            public static class RADIO_CALL_SIGN extends Property<String> implements NAMESPACE {
                public RADIO_CALL_SIGN(String value) {
                    super(value, "radioCallSign");
                }
            }

            public static class RADIO_STATION_ID extends Property<String> implements NAMESPACE {
                public RADIO_STATION_ID(String value) {
                    super(value, "radioStationID");
                }
            }

            public static class RADIO_BAND extends Property<String> implements NAMESPACE {
                public RADIO_BAND(String value) {
                    super(value, "radioBand");
                }
            }

            /**
             * CHANNEL_NR, DVD_REGION_CODE and ORIGINAL_TRACK_NUMBER hold Integer values written as
             * decimal text.
             */
            public static class CHANNEL_NR extends Property<Integer> implements NAMESPACE {
                public CHANNEL_NR(Integer value) {
                    super(value, "channelNr");
                }
            }

            public static class CHANNEL_NAME extends Property<String> implements NAMESPACE {
                public CHANNEL_NAME(String value) {
                    super(value, "channelName");
                }
            }

            /**
             * Start and end times are kept as strings, never parsed, and written unchanged.
             */
            public static class SCHEDULED_START_TIME extends Property<String> implements NAMESPACE {
                public SCHEDULED_START_TIME(String value) {
                    super(value, "scheduledStartTime");
                }
            }

            public static class SCHEDULED_END_TIME extends Property<String> implements NAMESPACE {
                public SCHEDULED_END_TIME(String value) {
                    super(value, "scheduledEndTime");
                }
            }

            public static class DVD_REGION_CODE extends Property<Integer> implements NAMESPACE {
                public DVD_REGION_CODE(Integer value) {
                    super(value, "DVDRegionCode");
                }
            }

            public static class ORIGINAL_TRACK_NUMBER extends Property<Integer> implements NAMESPACE {
                public ORIGINAL_TRACK_NUMBER(Integer value) {
                    super(value, "originalTrackNumber");
                }
            }

            public static class USER_ANNOTATION extends Property<String> implements NAMESPACE {
                public USER_ANNOTATION(String value) {
                    super(value, "userAnnotation");
                }
            }
        }

        /**
         * DLNA attributes (dlna:), set on another property's element.
         */
        public static class DLNA {

            /**
             * Implements no NAMESPACE marker; its Property<DIDLAttribute> type is what
             * addAttribute on another property accepts, and getDescriptorName gives the
             * attribute's local name profileID.
             */
            public static class PROFILE_ID extends Property<DIDLAttribute> {
                public PROFILE_ID(DIDLAttribute value) {
                    super(value, "profileID");
                }
            }
        }

        /**
         * Properties in the sec: namespace; DIDLParser writes those of items.
         */
        public static class SEC {

            /**
             * Only the marker is declared here; properties implementing it are selected by passing
             * SEC.NAMESPACE.class to getPropertiesByNamespace.
             */
            public interface NAMESPACE extends Property.NAMESPACE {
            }
        }
    }
}
