package se.teldetro.icoordinator.core.transport.util.collection;

import se.teldetro.icoordinator.core.util.collection.PersistentByteQueue$Factory;
import se.teldetro.icoordinator.core.util.media.MediaConverter;

/**
 * A simple factory for creating persistent request queues.
 */
public class PersistentRequestQueue$Factory {

    private final MediaConverter mediaConverter;
    private final PersistentByteQueue$Factory byteQueueFactory;

    public PersistentRequestQueue$Factory(MediaConverter converter, PersistentByteQueue$Factory byteQueueFactory) {
        this.mediaConverter = converter;
        this.byteQueueFactory = byteQueueFactory;
    }

    /**
     * Creates a named {@link PersistentRequestQueue}
     *
     * @param name the queue name/tag
     * @return an initialized queue using the provided name
     * @throws Exception if creating the persistent storage encounters a problem
     *
     * @see PersistentByteQueue$Factory#create(String)
     */
    public PersistentRequestQueue create(String name) throws Exception {
        // Each call opens a new byte queue for the given name. Both queues built this way share
        // one MediaConverter, so the formats they store stay consistent.
        return new PersistentRequestQueue(mediaConverter, byteQueueFactory.create(name));
    }
}
