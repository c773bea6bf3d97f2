/*
 * Pairs an entity id with the text label of its entity type so the pair can be turned back into an
 * EntityToken. A zero id, a null token or an empty optional all map to one shared nil instance
 * whose type is null. type() resolves the stored label through EntityType.valueOfIgnoreCase, and
 * toToken() joins that with the id.
 */
package se.teldetro.icoordinator.core.collection.internal;

import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.Optional;

public class IdWrapper {
    private static final IdWrapper NIL = new IdWrapper(0L, null);
    private final long id;
    private final String entityType;

    private IdWrapper(long id, String entityType) {
        this.id = id;
        this.entityType = entityType;
    }

    public static IdWrapper nil() {
        return NIL;
    }

    public static IdWrapper of(long id) {
        // Only a zero id gives the shared nil instance; any other id gets a new wrapper with no
        // type, so type() returns null for it.
        return id != 0 ? new IdWrapper(id, null) : nil();
    }

    public static IdWrapper of(EntityToken entityToken) {
        return entityToken != null
                ? new IdWrapper(entityToken.id(), entityToken.entityType().label()) : nil();
    }

    public static IdWrapper of(Optional<EntityToken> optional) {
        return of(optional.orElse(null));
    }

    public long id() {
        return id;
    }

    public EntityType type() {
        return entityType != null ? EntityType.valueOfIgnoreCase(entityType) : null;
    }

    public EntityToken toToken() {
        return EntityToken.create(type(), id());
    }
}
