package miui.upnp.support.av.didl.basetype;

/**
 * A person with the role attribute of upnp:artist, upnp:actor and upnp:author; the role may be
 * null.
 */
public class PersonWithRole extends Person {

    private String role;

    public PersonWithRole(String name, String role) {
        super(name);
        this.role = role;
    }

    public String getRole() {
        return role;
    }
}
