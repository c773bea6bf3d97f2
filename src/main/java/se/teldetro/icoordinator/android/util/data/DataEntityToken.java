/*
 * Identifies a data entity by a numeric id paired with its DataEntityType, serialized through
 * Externalizable as two longs and compared by value through equals and hashCode.
 */
package se.teldetro.icoordinator.android.util.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class DataEntityToken implements Externalizable {

    private long id;
    private DataEntityType entityType;

    /**
     * Externalizable needs this public no-argument constructor; readExternal then overwrites the
     * placeholder id -1 and type OTHER.
     */
    public DataEntityToken() {
        super();
        this.id = -1L;
        this.entityType = DataEntityType.OTHER;
    }

    public DataEntityToken(final long id, final DataEntityType entityType) {
        super();
        this.id = id;
        this.entityType = entityType;
    }

    public long id() {
        return id;
    }

    public DataEntityType entityType() {
        return entityType;
    }

    @Override
    public void readExternal(final ObjectInput input)
            throws IOException {
        // Reads the two longs in the same order writeExternal writes them; an unknown type id
        // resolves to OTHER rather than failing.
        this.id = input.readLong();
        this.entityType = DataEntityType.resolveId(input.readLong());
    }

    @Override
    public void writeExternal(final ObjectOutput output)
            throws IOException {
        output.writeLong(id);
        output.writeLong(entityType.id());
    }

    @Override
    public String toString() {
        // For example, id 42 of type FILE prints as FILE#42.
        return entityType + "#" + id;
    }

    @Override
    public boolean equals(final Object object) {
        return (object != null && object instanceof DataEntityToken
                && id() == ((DataEntityToken) object).id() && entityType() == ((DataEntityToken) object).entityType());
    }

    @Override
    public int hashCode() {
        // Built from the same id and type as equals, so equal tokens hash alike.
        return 31 * (int) (id ^ (id >>> 32)) + (int) entityType.id();
    }

}
