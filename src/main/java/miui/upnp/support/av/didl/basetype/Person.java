package miui.upnp.support.av.didl.basetype;

/**
 * A person named in DIDL-Lite metadata, such as a publisher or director; toString gives the name.
 */
public class Person {

    private String name;

    public Person(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
