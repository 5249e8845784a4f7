/*
 * Names a session by UUID and label, plus an integer version that defaults to 0 when the
 * two-argument constructor is used. The fields are private and have no setters, and equality and
 * hashing cover all three.
 */
package app.auth;

import java.util.Objects;
import java.util.UUID;

public class Session {

    private int version;
    private UUID id;
    private String label;

    public Session(int version, UUID id, String label) {
        // Delegates the id and label first and then sets version, so both constructors assign the
        // shared fields the same way.
        this(id, label);
        this.version = version;
    }

    public Session(UUID id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getVersion() {
        return version;
    }

    public String getLabel() {
        return label;
    }

    public UUID getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (Session.class != o.getClass()))
            return false;
        Session session = (Session) o;
        if (version != session.version)
            return false;
        if (!Objects.equals(id, session.id))
            return false;
        return Objects.equals(label, session.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(version, id, label);
    }

}
