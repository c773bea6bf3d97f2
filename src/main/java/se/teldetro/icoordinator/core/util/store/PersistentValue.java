package se.teldetro.icoordinator.core.util.store;

import java.io.IOException;

import se.teldetro.icoordinator.core.util.Optional;

/**
 * A single value kept across runs. Saving null removes it, after which load is empty.
 */
public interface PersistentValue<V> {

    void save(V value) throws IOException;

    Optional<V> load() throws IOException;

    interface Factory {
        /**
         * Gives the value stored under the given key, read and written as the given type.
         */
        <V> PersistentValue<V> create(String key, Class<V> type);
    }

}
