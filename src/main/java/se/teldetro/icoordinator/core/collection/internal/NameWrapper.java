/*
 * Immutable holder for a single name string, returned unchanged by name().
 */
package se.teldetro.icoordinator.core.collection.internal;

public class NameWrapper {
    private final String name;

    public NameWrapper(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
