/*
 * Collects the three kinds of top-level DIDL-Lite entries in separate lists, each kept in
 * insertion order; the add methods accept nulls and duplicates without checking.
 */
package miui.upnp.support.av.didl;

import java.util.ArrayList;
import java.util.List;

import miui.upnp.support.av.didl.basetype.DescMeta;
import miui.upnp.support.av.didl.container.Container;
import miui.upnp.support.av.didl.item.Item;

/**
 * The top-level containers, items and desc entries of a DIDL-Lite document, in document order.
 */
public class DIDLContent {

    /**
     * The getters return these live lists, not copies, so a caller that adds to or clears a
     * returned list changes this content directly.
     */
    private List<Container> containers = new ArrayList<Container>();
    private List<Item> items = new ArrayList<Item>();
    private List<DescMeta<?>> descMetadata = new ArrayList<DescMeta<?>>();

    public void addContainer(Container container) {
        containers.add(container);
    }

    public List<Container> getContainers() {
        return containers;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public List<Item> getItems() {
        return items;
    }

    public void addDescMetadata(DescMeta<?> descMeta) {
        descMetadata.add(descMeta);
    }

    public List<DescMeta<?>> getDescMetadata() {
        return descMetadata;
    }
}
