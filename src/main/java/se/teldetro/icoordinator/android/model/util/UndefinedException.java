/*
 * Checked exception with no message, cause or state of its own.
 */
package se.teldetro.icoordinator.android.model.util;

public class UndefinedException extends Exception {
}
