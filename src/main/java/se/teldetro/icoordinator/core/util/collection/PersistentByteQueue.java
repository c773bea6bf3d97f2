/*
 * Declares a queue of byte-array payloads with enqueue, dequeue and clear, and a factory that
 * opens one by database name.
 */
package se.teldetro.icoordinator.core.util.collection;

import java.io.IOException;

public interface PersistentByteQueue {

    void enqueue(byte[] payload) throws IOException;

    byte[] dequeue() throws IOException;

    void clear();

    interface Factory {
        PersistentByteQueue create(String databaseName) throws Exception;
    }

}
