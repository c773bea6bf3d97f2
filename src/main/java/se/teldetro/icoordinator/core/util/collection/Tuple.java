/*
 * Holds two values of any types; nulls are allowed, and with no equals override, tuples compare by
 * identity.
 */
package se.teldetro.icoordinator.core.util.collection;

/**
 * An immutable pair of values.
 */
public class Tuple<A, B> {

    private final A first;
    private final B second;

    public Tuple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }

}
