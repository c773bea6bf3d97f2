/*
 * IOException with a fixed message, used by TransportClient to reject requests while offline.
 */
package se.teldetro.icoordinator.core.transport;

import java.io.IOException;

public class TransportOfflineException extends IOException {
    public TransportOfflineException() {
        super("Transport offline.");
    }
}
