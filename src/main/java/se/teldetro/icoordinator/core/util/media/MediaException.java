/*
 * Checked exception for a failed media conversion, with an optional cause.
 */
package se.teldetro.icoordinator.core.util.media;

public class MediaException extends Exception {

    public MediaException(String message) {
        super(message);
    }

    public MediaException(String message, Throwable cause) {
        super(message, cause);
    }

}
