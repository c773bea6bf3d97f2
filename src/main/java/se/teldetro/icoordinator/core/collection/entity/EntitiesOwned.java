package se.teldetro.icoordinator.core.collection.entity;

/**
 * Represent a collection of entities of the same type
 * that belong to a {@link Entity}
 *
 * @param <R> The type of the owner
 */
public abstract class EntitiesOwned<R extends Entity> {

    private final R owner;

    public EntitiesOwned(R owner) {
        this.owner = owner;
    }

    public R owner() {
        return owner;
    }

    public String collectionUri() {
        // The owner's URI with the type's collection URI appended as is; no separator is added
        // here.
        return owner().uri() + collectionType().collectionUri();
    }

    public EntityClient client() {
        // There is no client of its own: it always comes from the owner.
        return owner.client();
    }

    /**
     * Retrieve the owner's child's entityType
     *
     * @return The entityType of the collection
     */
    protected abstract EntityType collectionType();
}
