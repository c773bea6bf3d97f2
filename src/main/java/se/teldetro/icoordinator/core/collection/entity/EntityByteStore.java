/*
 * Storage contract for raw entity bytes addressed by a (type, id) Key. An Entry may carry a parent
 * key, which lets getManyByParent find children, filtered by entity type ids and paged with
 * OffsetLimit. Key has a natural order by type first, then id, and its equals and hashCode agree
 * with that order.
 */
package se.teldetro.icoordinator.core.collection.entity;

import java.io.ByteArrayInputStream;
import java.util.Collection;

import se.teldetro.icoordinator.core.util.ObjectUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;

public interface EntityByteStore {

    void deleteAll();

    void deleteOne(Key key);

    PagedList<Entry> getMany(Collection<Long> entityTypeIds, OffsetLimit limit);

    PagedList<Entry> getManyByParent(Key parentKey, Collection<Long> entityTypeIds, OffsetLimit limit);

    Optional<Entry> getOne(Key key);

    void putMany(Entry[] entries);

    void putOne(Entry entry);

    class Key implements Comparable<Key> {

        private final long id;
        private final long type;

        public Key(long id, long type) {
            this.id = ObjectUtils.requireNonNull(id);
            this.type = ObjectUtils.requireNonNull(type);
        }

        public long id() {
            return id;
        }

        public long type() {
            return type;
        }

        @Override
        public int compareTo(Key o) {
            // A null argument gives -1, so any key sorts before null; otherwise the types are
            // compared first.
            @SuppressWarnings("NullableProblems") int result = o == null ? -1 : Long.compare(type, o.type);

            // The id only breaks ties: {1}#9 sorts before {2}#1, because type 1 is less than type
            // 2.
            if (result == 0) {
                result = Long.compare(id, o.id);
            }

            return result;
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof Key && type() == ((Key) o).type() && id() == ((Key) o).id();
        }

        @Override
        public int hashCode() {
            // Each long is folded to an int by XOR of its high and low 32 bits, and the two are
            // combined as 31 * type + id.
            return 31 * (int) (type ^ (type >>> 32)) + (int) (id ^ (id >>> 32));
        }

        @Override
        public String toString() {
            // A key with type 3 and id 42 prints as "{3}#42".
            return "{" + type() + "}#" + id();
        }
    }

    class Entry {

        private final Key key;
        private final Key parentKey;
        private final byte[] data;

        public Entry(Key key, byte[] data) {
            this(key, null, data);
        }

        /**
         * Key and data are required, but parentKey may be null for entries with no parent.
         */
        public Entry(Key key, Key parentKey, byte[] data) {
            this.key = ObjectUtils.requireNonNull(key);
            this.parentKey = parentKey;
            this.data = ObjectUtils.requireNonNull(data);
        }

        public Key key() {
            return key;
        }

        public Optional<Key> parentKey() {
            return Optional.ofNullable(parentKey);
        }

        /**
         * Returns the internal array itself, so changes by the caller affect this entry.
         */
        public byte[] data() {
            return data;
        }

        /**
         * Each call builds a new stream that starts at the beginning of the same array.
         */
        public ByteArrayInputStream toInputStream() {
            return new ByteArrayInputStream(data);
        }

        @Override
        public String toString() {
            return "Entry{" +
                    "key:" + key() +
                    ",parentKey:" + parentKey() +
                    ",data:" + new String(data) +
                    '}';
        }
    }
}
