package miui.upnp.support.av.didl.basetype;

import java.net.URI;

/**
 * A desc element: vendor metadata of type M, identified by id and nameSpace.
 */
public class DescMeta<M> {

    private String id;
    private String type;
    private URI nameSpace;
    private M metadata;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public URI getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(URI nameSpace) {
        this.nameSpace = nameSpace;
    }

    public M getMetadata() {
        return metadata;
    }

    public void setMetadata(M metadata) {
        this.metadata = metadata;
    }
}
