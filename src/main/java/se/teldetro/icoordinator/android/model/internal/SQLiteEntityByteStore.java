/*
 * Stores entities as opaque byte blobs in one SQLite table, keyed by id and type, with an optional
 * parent key. Writes run through SQLiteUtils.writeInTransaction; putMany calls unsafePutOne for
 * every entry inside a single such call. Reads run through SQLiteUtils.read. getMany and
 * getManyByParent build SQL with the type list written inline and hand it to getManyByQuery. That
 * method asks for one row more than the page size to learn whether another page exists. Storing an
 * existing key again overwrites it through the table's ON CONFLICT REPLACE primary key.
 */
package se.teldetro.icoordinator.android.model.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import se.teldetro.icoordinator.android.model.internal.util.SQLiteUtils;
import se.teldetro.icoordinator.core.collection.entity.EntityByteStore;
import se.teldetro.icoordinator.core.collection.entity.EntityByteStore.Entry;
import se.teldetro.icoordinator.core.collection.entity.EntityByteStore.Key;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;

import static se.teldetro.icoordinator.android.model.internal.SQLiteHelper.COLUMN_ENTITY_DATA;
import static se.teldetro.icoordinator.android.model.internal.SQLiteHelper.COLUMN_ENTITY_ID;
import static se.teldetro.icoordinator.android.model.internal.SQLiteHelper.COLUMN_ENTITY_PARENT_ID;
import static se.teldetro.icoordinator.android.model.internal.SQLiteHelper.COLUMN_ENTITY_PARENT_TYPE;
import static se.teldetro.icoordinator.android.model.internal.SQLiteHelper.COLUMN_ENTITY_TYPE;
import static se.teldetro.icoordinator.android.model.internal.SQLiteHelper.TABLE_ENTITY;

@SuppressWarnings("WeakerAccess")
public class SQLiteEntityByteStore implements EntityByteStore {

    private final SQLiteHelper dbHelper;

    public SQLiteEntityByteStore(SQLiteHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public void putOne(final Entry entry) {
        SQLiteUtils.writeInTransaction(dbHelper, new SQLiteUtils.Query<Void>() {

            @Override
            public Void call(SQLiteDatabase db) {
                unsafePutOne(db, entry);
                return null;
            }
        });
    }

    /**
     * Opens no transaction itself, so callers must pass a database already held for writing, as
     * putOne and putMany do. insertOrThrow throws on failure instead of returning -1. A row with
     * the same id and type replaces the old one because of the primary key's conflict clause.
     */
    final void unsafePutOne(SQLiteDatabase db, Entry entry) {
        final Key key = entry.key();
        final Optional<Key> parentKey = entry.parentKey();

        // Only a sizing hint, larger when the parent columns will be added.
        ContentValues values = new ContentValues(parentKey.isPresent() ? 6 : 4);
        values.put(COLUMN_ENTITY_ID, key.id());
        values.put(COLUMN_ENTITY_TYPE, key.type());

        // Without a parent key both parent columns stay NULL, which is what the root query in
        // getManyByParent matches with IS NULL.
        if (parentKey.isPresent()) {
            Key parent = parentKey.get();
            values.put(COLUMN_ENTITY_PARENT_ID, parent.id());
            values.put(COLUMN_ENTITY_PARENT_TYPE, parent.type());
        }

        values.put(COLUMN_ENTITY_DATA, entry.data());

        db.insertOrThrow(TABLE_ENTITY, null, values);
    }

    @Override
    public void putMany(final Entry[] entries) {
        SQLiteUtils.writeInTransaction(dbHelper, new SQLiteUtils.Query<Void>() {

            @Override
            public Void call(SQLiteDatabase db) {
                for (Entry entry : entries) {
                    unsafePutOne(db, entry);
                }
                return null;
            }
        });
    }

    @Override
    public Optional<Entry> getOne(final Key key) {
        return Optional.ofNullable(SQLiteUtils.read(dbHelper, new SQLiteUtils.Query<Entry>() {

            @Override
            public Entry call(SQLiteDatabase db) {
                Entry entry = null;
                // Only the data column is read; the returned Entry is built from the caller's key
                // and the blob alone.
                Cursor c = db.query(TABLE_ENTITY,
                        new String[]{COLUMN_ENTITY_DATA},
                        COLUMN_ENTITY_ID + " = ? AND " + COLUMN_ENTITY_TYPE + " = ?",
                        new String[]{key.id() + "", key.type() + ""},
                        null,  // group by
                        null,  // having
                        null); // order by
                try {
                    // No matching row leaves entry null, which Optional.ofNullable turns into an
                    // empty result.
                    if (c.moveToFirst()) {
                        entry = new Entry(key, c.getBlob(0));
                    }
                } finally {
                    c.close();
                }
                return entry;
            }
        }));
    }

    @Override
    public PagedList<Entry> getMany(final Collection<Long> types, final OffsetLimit limit) {
        // In SQLite, LIMIT a,b means skip a rows and then return at most b.
        final String query =
                "SELECT " + COLUMN_ENTITY_ID + ", " + COLUMN_ENTITY_TYPE + ", " + COLUMN_ENTITY_DATA +
                        " FROM " + TABLE_ENTITY + " WHERE " + COLUMN_ENTITY_TYPE + " IN (" + joinTypes(types) + ") LIMIT ?,?";

        // Binds limit + 1 as the row count; for example, offset 20 and limit 10 bind "20" and
        // "11". The extra row only signals that a further page exists. No parent key is passed
        // because this query does not filter by parent.
        return getManyByQuery(query,
                new String[]{limit.offset() + "", (limit.limit() + 1) + ""},
                null /*parent key*/,
                limit);
    }

    /**
     * Joins the type numbers with commas for the inline IN (...) list; for example, [3, 7, 12]
     * gives "3,7,12". A null or empty collection gives "", so the query holds IN (), which SQLite
     * treats as matching no rows.
     */
    private String joinTypes(Collection<Long> types) {
        String joinedTypes;
        if (types != null && types.size() > 0) {
            StringBuilder builder = new StringBuilder(4 * 8); // Initial assumption is 4 types with 8 chars each

            // Counts the separators still owed, so no trailing comma is written; for three types
            // it starts at 2.
            int remaining = types.size() - 1;
            for (Long type : types) {
                builder.append(type.longValue());
                if (remaining-- > 0) builder.append(',');
            }
            joinedTypes = builder.toString();
        } else joinedTypes = "";
        return joinedTypes;
    }

    /**
     * Every query passed here selects id, type and data in that order, which the column indices 0,
     * 1 and 2 below rely on.
     */
    private PagedList<Entry> getManyByQuery(final String query, final String[] queryArgs, final Key parentKey, final OffsetLimit limit) {
        return SQLiteUtils.read(dbHelper, new SQLiteUtils.Query<PagedList<Entry>>() {

            @Override
            public PagedList<Entry> call(SQLiteDatabase db) {
                Cursor c = db.rawQuery(query, queryArgs);

                try { // Delivers less than limit + 1 results
                    // At most limit + 1, since the query asked for one extra row.
                    int count = c.getCount();
                    List<Entry> entries = new ArrayList<>(count);

                    if (c.moveToFirst()) {
                        // Copies at most limit rows and drops the extra probe row. With limit 10
                        // and 11 rows returned, 10 are kept and hasMore is true. With 7 rows
                        // returned, all 7 are kept and hasMore is false.
                        long it = Math.min(limit.limit(), count);

                        while (it-- != 0) {
                            entries.add(new Entry(
                                    new Key(c.getLong(0), c.getLong(1)),
                                    parentKey,
                                    c.getBlob(2)
                            ));
                            c.moveToNext();
                        }
                    }

                    boolean hasMore = count > limit.limit();
                    // The next offset is the current offset plus the rows delivered, for example
                    // 20 + 10 = 30. It is null when there is no further page.
                    return new PagedList<>(entries, hasMore ? ((int) limit.offset()) + entries.size() : null, hasMore);
                } finally {
                    c.close();
                }
            }
        });
    }

    @Override
    public PagedList<Entry> getManyByParent(final Key key, final Collection<Long> types, final OffsetLimit limit) {
        PagedList<Entry> entries;
        // A null key selects root entities whose parent columns are both NULL, because "= ?" never
        // matches NULL in SQL.
        if (key != null) {
            final String query =
                    "SELECT " + COLUMN_ENTITY_ID + ", " + COLUMN_ENTITY_TYPE + ", " + COLUMN_ENTITY_DATA +
                            " FROM " + TABLE_ENTITY + " WHERE " + COLUMN_ENTITY_PARENT_ID + " = ? AND " +
                            COLUMN_ENTITY_PARENT_TYPE + " = ? AND " + COLUMN_ENTITY_TYPE + " IN (" + joinTypes(types) + ")" +
                            " LIMIT ?,?";

            // Arguments bind in placeholder order: parent id, parent type, offset, then row count.
            // The parent key is attached to every returned entry.
            entries = getManyByQuery(query,
                    new String[]{key.id() + "", key.type() + "", limit.offset() + "", (limit.limit() + 1) + ""},
                    key,
                    limit);
        } else {
            final String query =
                    "SELECT " + COLUMN_ENTITY_ID + ", " + COLUMN_ENTITY_TYPE + ", " + COLUMN_ENTITY_DATA +
                            " FROM " + TABLE_ENTITY + " WHERE " + COLUMN_ENTITY_PARENT_ID + " IS NULL AND " +
                            COLUMN_ENTITY_PARENT_TYPE + " IS NULL AND " + COLUMN_ENTITY_TYPE + " IN (" + joinTypes(types) + ")" +
                            " LIMIT ?,?";

            entries = getManyByQuery(query,
                    new String[]{limit.offset() + "", (limit.limit() + 1) + ""},
                    null /*parent key*/,
                    limit);
        }
        return entries;
    }

    @Override
    public void deleteOne(final Key key) {
        SQLiteUtils.writeInTransaction(dbHelper, new SQLiteUtils.Query<Void>() {

            @Override
            public Void call(SQLiteDatabase db) {
                // Id and type form the primary key, so this removes at most one row; an absent key
                // deletes nothing.
                db.delete(TABLE_ENTITY,
                        COLUMN_ENTITY_ID + " = ? AND " + COLUMN_ENTITY_TYPE + " = ?",
                        new String[]{key.id() + "", key.type() + ""});
                return null;
            }
        });
    }

    @Override
    public void deleteAll() {
        // SQLite refuses VACUUM inside an open transaction, so this work must not be wrapped in
        // one.
        SQLiteUtils.write(dbHelper, new SQLiteUtils.Query<Void>() {

            @Override
            public Void call(SQLiteDatabase db) {
                // A where clause of "1" matches every row and makes delete report the number
                // removed; VACUUM then shrinks the file to reclaim the freed pages.
                db.delete(TABLE_ENTITY, "1", null);
                db.execSQL("VACUUM");
                return null;
            }
        });
    }
}
