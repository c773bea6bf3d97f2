package se.teldetro.icoordinator.core.collection.entity;

/**
 * Represent a collection of entities of the same type
 */
public abstract class Entities {

    /**
     * Transient, so Java serialization leaves the client out of the serialized form.
     */
    private final transient EntityClient client;

    public Entities(EntityClient client) {
        this.client = client;
    }

    public String collectionUri() {
        // The URI depends only on the entity type, never on this instance.
        return collectionType().collectionUri();
    }

    public EntityClient client() {
        return client;
    }

    /**
     * @return The type of entity that this is a collection for
     */
    protected abstract EntityType collectionType();

}
