package miui.upnp.support.av.didl.container;

import java.util.ArrayList;
import java.util.List;

import miui.upnp.support.av.didl.DIDLObject;
import miui.upnp.support.av.didl.item.Item;

/**
 * A DIDL-Lite container: a DIDLObject that can hold items and says which classes a search in it
 * returns and which classes can be created in it.
 */
public class Container extends DIDLObject {

    private Integer childCount;
    private boolean searchable;
    private List<UpnpClass> searchClasses = new ArrayList<UpnpClass>();
    private List<UpnpClass> createClasses = new ArrayList<UpnpClass>();
    private List<Item> items = new ArrayList<Item>();

    public Integer getChildCount() {
        return childCount;
    }

    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public List<UpnpClass> getSearchClasses() {
        return searchClasses;
    }

    public List<UpnpClass> getCreateClasses() {
        return createClasses;
    }

    public List<Item> getItems() {
        return items;
    }

    public void addItem(Item item) {
        items.add(item);
    }
}
