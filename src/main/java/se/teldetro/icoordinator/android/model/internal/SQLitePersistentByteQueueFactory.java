/*
 * Keeps named first-in-first-out byte queues in SQLite, one table per queue, with an autoincrement
 * id column and a non-null blob column. create cleans the name, makes sure the table exists inside
 * a transaction, and returns a queue that works on that table. On that queue, enqueue inserts a
 * row, dequeue reads and deletes the lowest id in one transaction, and clear empties the table.
 * Every call goes through SQLiteUtils, which serializes on one static lock and closes the database
 * afterwards. The factory's own clear drops every table whose name the prefix pattern matches.
 */
package se.teldetro.icoordinator.android.model.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.NoSuchElementException;

import lombok.SneakyThrows;
import se.teldetro.icoordinator.android.model.internal.util.SQLiteUtils;
import se.teldetro.icoordinator.core.util.collection.PersistentByteQueue;

public class SQLitePersistentByteQueueFactory implements PersistentByteQueue.Factory {
    /**
     * Builds each queue's table name and is also the pattern clear matches in LIKE, so clear drops
     * any table whose name fits that pattern.
     */
    private static final String TABLE_QUEUE_PREFIX = "queue_";
    private static final String COLUMN_QUEUE_ID = "id";
    private static final String COLUMN_QUEUE_DATA = "data";
    final SQLiteHelper dbHelper;

    public SQLitePersistentByteQueueFactory(SQLiteHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Deletes all existing queues.
     */
    public void clear() {
        SQLiteUtils.writeInTransaction(dbHelper, new SQLiteUtils.Query<Void>() {
            @Override
            public Void call(SQLiteDatabase database) {
                // sqlite_master lists the schema objects, and column 0 of each row is the table
                // name to drop.
                Cursor cur = database.query("sqlite_master",
                        new String[] {"name"},
                        "name LIKE '" + TABLE_QUEUE_PREFIX + "%'",
                        null, null, null, null);
                try {
                    // With no matching table the transaction commits with nothing dropped.
                    if (!cur.moveToFirst()) {
                        return null;
                    }
                    do {
                        database.execSQL("DROP TABLE IF EXISTS " + cur.getString(0));
                    } while (cur.moveToNext());
                } finally {
                    cur.close();
                }
                return null;
            }
        });
    }

    @Override
    public PersistentByteQueue create(String name) throws Exception {
        // Hyphens become underscores, then every run of other characters that are not letters or
        // underscores is removed, so "order-events 2" becomes "order_events" and the table
        // "queue_order_events". Because digits are removed, "q1" and "q2" both map to table
        // "queue_q".
        name = name.replaceAll("-", "_").replaceAll("[^a-zA-Z_]+", "");
        final String tableName = TABLE_QUEUE_PREFIX + name;

        try {
            // IF NOT EXISTS lets create run again for the same name, reusing the table and keeping
            // its rows.
            SQLiteUtils.writeInTransaction(dbHelper, new SQLiteUtils.Query<Void>() {
                @Override
                public Void call(SQLiteDatabase database) {
                    database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                                     "   id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                     "   data BLOB NOT NULL" +
                                     ")");
                    return null;
                }
            });
        }
        catch(Throwable ex) {
            // Any failure while creating the table reaches the caller as a plain checked
            // Exception.
            throw new Exception(ex);
        }

        // The queue keeps no state of its own, only the captured tableName, so two queues for the
        // same name share one table.
        return new PersistentByteQueue() {
            @Override
            public void enqueue(final byte[] bytes) throws IOException {
                try {
                    // A single insert needs no transaction, and AUTOINCREMENT gives each new row a
                    // higher id, which sets the dequeue order.
                    SQLiteUtils.write(dbHelper, new SQLiteUtils.Query<Void>() {
                        @Override
                        public Void call(SQLiteDatabase database) {
                            ContentValues content = new ContentValues(1);
                            content.put(COLUMN_QUEUE_DATA, bytes);
                            database.insertOrThrow(tableName, null, content);
                            return null;
                        }
                    });
                }
                catch(Throwable ex) {
                    throw new IOException(ex);
                }
            }

            @Override
            public byte[] dequeue() throws IOException {
                try {
                    // Reading and deleting the head inside one transaction, under the SQLiteUtils
                    // lock, stops two callers from receiving the same row.
                    return SQLiteUtils.writeInTransaction(dbHelper, new SQLiteUtils.Query<byte[]>() {
                        @SneakyThrows
                        @Override
                        public byte[] call(SQLiteDatabase database) {
                            // Ordering by id with limit "1" selects only the oldest remaining row.
                            Cursor cur = database.query(tableName,
                                    new String[]{COLUMN_QUEUE_ID, COLUMN_QUEUE_DATA},
                                    null, null, null, null, COLUMN_QUEUE_ID, "1");
                            try {
                                if (!cur.moveToFirst()) {
                                    // An empty queue ends with NoSuchElementException, which the
                                    // catch below rethrows unchanged instead of wrapping it.
                                    throw new NoSuchElementException("Queue is empty.");
                                }
                                // A thrown exception skips setTransactionSuccessful, so the delete
                                // rolls back when the count is not 1.
                                int affected = database.delete(tableName, COLUMN_QUEUE_ID + " = ?",
                                        new String[]{cur.getString(0)});
                                if (affected != 1) {
                                    throw new IllegalStateException("Impossible entry ID received.");
                                }
                                // The blob comes from the row already fetched into the cursor
                                // before the delete.
                                byte[] data = cur.getBlob(1);
                                if (data == null) {
                                    throw new IllegalStateException(
                                            "Failed to get queue head contents.");
                                }
                                return data;
                            } catch (SQLiteException ex) {
                                // SneakyThrows lets this checked IOException leave call(), and the
                                // generic catch below rethrows it as an IOException.
                                throw new IOException(ex);
                            } finally {
                                cur.close();
                            }
                        }
                    });
                }
                catch(NoSuchElementException ex) {
                    throw ex;
                }
                catch(SQLiteException ex) {
                    throw new IOException(ex);
                }
                catch(Exception ex) {
                    // The query throws IOException sneakily
                    if(ex instanceof IOException) {
                        throw (IOException) ex;
                    }
                    // Other failures, such as the IllegalStateException checks above, become
                    // unchecked.
                    throw new RuntimeException(ex);
                }
            }

            @SneakyThrows
            @Override
            public void clear() {
                try {
                    SQLiteUtils.write(dbHelper, new SQLiteUtils.Query<Void>() {
                        @Override
                        public Void call(SQLiteDatabase database) {
                            // The where clause "1" matches every row, and VACUUM then shrinks the
                            // file; SQLite refuses VACUUM inside a transaction, so this uses
                            // write.
                            database.delete(tableName, "1", null);
                            database.execSQL("VACUUM");
                            return null;
                        }
                    });
                }
                catch(Exception ex) {
                    if(ex instanceof IOException) {
                        throw (IOException) ex;
                    }
                    throw new RuntimeException(ex);
                }
            }
        };
    }
}
