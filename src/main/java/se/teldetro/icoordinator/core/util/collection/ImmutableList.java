/*
 * Makes lists read-only: an abstract base makes every mutating List method throw
 * UnsupportedOperationException, and seal wraps an existing list in an anonymous subclass that
 * forwards each read to it. Reads reach the wrapped list at call time, so changes made to that
 * list through other references show through. Iterators come from Collections.unmodifiableList
 * over the same list, so changes made through them throw as well.
 */
package se.teldetro.icoordinator.core.util.collection;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Subclasses supply only the read methods; the mutators below are final so no subclass can make
 * them work.
 */
public abstract class ImmutableList<E> implements List<E> {

    @Override
    public final boolean add(E e) {
        throw new UnsupportedOperationException("Not supported for immutable list types.");
    }

    @Override
    public final boolean remove(Object o) {
        throw new UnsupportedOperationException("Not supported for immutable list types.");
    }

    @Override
    public final boolean addAll(Collection<? extends E> c) {
        throw new UnsupportedOperationException("Not supported for immutable list types.");
    }

    @Override
    public final boolean addAll(int index, Collection<? extends E> c) {
        throw new UnsupportedOperationException("Not supported for immutable list types.");
    }

    @Override
    public final boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException("Not supported for immutable list types.");
    }

    @Override
    public final boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException("Not supported for immutable list types.");
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException("Not supported for immutable list types.");
    }

    @Override
    public final E set(int index, E element) {
        throw new UnsupportedOperationException("Not supported for immutable list types.");
    }

    @Override
    public final void add(int index, E element) {
        throw new UnsupportedOperationException("Not supported for immutable list types.");
    }

    @Override
    public final E remove(int index) {
        throw new UnsupportedOperationException("Not supported for immutable list types.");
    }

    /**
     * Unlike the mutators this is not final, so a subclass may return a view; the list returned by
     * seal keeps this throwing version.
     */
    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException("Not supported for immutable list types.");
    }

    /**
     * The wrapped list must not be null, since each forwarded call dereferences it; the anonymous
     * class uses raw Iterator, Collection and ListIterator types, hence the suppressed unchecked
     * warnings.
     */
    @SuppressWarnings("unchecked")
    public static <E> ImmutableList<E> seal(final List<E> list) {
        return new ImmutableList<E>() {
            @Override
            public int size() {
                return list.size();
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }

            @Override
            public boolean contains(Object o) {
                return list.contains(o);
            }

            @Override
            public Iterator iterator() {
                // Wrapping before iterating keeps Iterator.remove from reaching the underlying
                // list, which a bare list.iterator() could change.
                return Collections.unmodifiableList(list).iterator();
            }

            @Override
            public Object[] toArray() {
                return list.toArray();
            }

            @Override
            public Object[] toArray(Object[] a) {
                return list.toArray(a);
            }

            @Override
            public boolean containsAll(Collection c) {
                return list.containsAll(c);
            }

            @Override
            public E get(int index) {
                return list.get(index);
            }

            @Override
            public int indexOf(Object o) {
                return list.indexOf(o);
            }

            @Override
            public int lastIndexOf(Object o) {
                return list.lastIndexOf(o);
            }

            @Override
            public ListIterator listIterator() {
                // Same wrapping as iterator, so set, add and remove on the returned ListIterator
                // throw rather than editing the list.
                return Collections.unmodifiableList(list).listIterator();
            }

            @Override
            public ListIterator listIterator(int index) {
                return Collections.unmodifiableList(list).listIterator(index);
            }
        };
    }

}
