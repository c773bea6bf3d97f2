package se.teldetro.icoordinator.android.model.internal.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One static lock serializes all calls across every open helper. Only one database operation runs
 * at a time in the process.
 */
public class SQLiteUtils {
    private static final Object lock = new Object();

    private SQLiteUtils() {
    }

    /**
     * Calls the handler in a readable database context.
     * @return Result of the handler.
     */
    public static <T> T read(SQLiteOpenHelper openHelper, Query<T> query) {
        synchronized(lock) {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            try {
                return query.call(db);
            }
            finally {
                // The database is closed right after the handler returns. Cursors must be closed
                // inside the handler and must not be returned.
                db.close();
            }
        }
    }

    /**
     * Calls the handler in a writable database context.
     * @return Result of the handler.
     */
    public static <T> T write(SQLiteOpenHelper openHelper, Query<T> handler) {
        synchronized(lock) {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            try {
                return handler.call(db);
            }
            finally {
                db.close();
            }
        }
    }

    /**
     * Calls the handler in a writable database transaction.
     * @return Result of the handler.
     */
    public static <T> T writeInTransaction(SQLiteOpenHelper openHelper, Query<T> query) {
        synchronized(lock) {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                T result = query.call(db);
                // This line is reached only if the handler returns. Any throw leaves the
                // transaction unmarked, so endTransaction rolls it back.
                db.setTransactionSuccessful();
                return result;
            }
            finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * A database query.
     * @param <T> query result type.
     */
    public interface Query<T> {
        /**
         * This declares no checked exceptions. Handlers that need them throw them sneakily.
         */
        T call(SQLiteDatabase db);
    }
}
