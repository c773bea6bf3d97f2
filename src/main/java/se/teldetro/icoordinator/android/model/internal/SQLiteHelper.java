/*
 * Opens the named SQLite database at schema version 2 and creates the single entity table that
 * SQLiteEntityByteStore reads and writes. Each row has an id and type primary key, an optional
 * parent id and type, and a required blob. When the stored version is lower than VERSION,
 * onUpgrade drops and recreates the table, so every stored entity is discarded.
 */
package se.teldetro.icoordinator.android.model.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes the next open run onUpgrade, which deletes all stored entities.
     */
    public static final int VERSION = 2;

    public static final String TABLE_ENTITY = "entity";
    public static final String COLUMN_ENTITY_ID = "id";
    public static final String COLUMN_ENTITY_TYPE = "type";
    public static final String COLUMN_ENTITY_PARENT_ID = "parent_id";
    public static final String COLUMN_ENTITY_PARENT_TYPE = "parent_type";
    public static final String COLUMN_ENTITY_DATA = "data";

    /**
     * sqlite_master is SQLite's built-in schema catalog, not a table this helper creates.
     */
    public static final String TABLE_INDEX = "sqlite_master";
    public static final String COLUMN_INDEX_NAME = "name";

    public SQLiteHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createEntityTables(db);
    }

    private void createEntityTables(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run from both onCreate and onUpgrade. The conflict clause makes
        // a plain insert with an existing id and type delete the old row and store the new one.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + TABLE_ENTITY +
                        " (   " +
                            COLUMN_ENTITY_ID + " INTEGER NOT NULL,   " +
                            COLUMN_ENTITY_TYPE + " INTEGER NOT NULL,   " +
                            COLUMN_ENTITY_PARENT_ID + " INTEGER,   " +
                            COLUMN_ENTITY_PARENT_TYPE + " INTEGER,   " +
                            COLUMN_ENTITY_DATA + " BLOB NOT NULL,   " +
                            "PRIMARY KEY (" + COLUMN_ENTITY_ID + ", " + COLUMN_ENTITY_TYPE +
                            ") ON CONFLICT REPLACE" +
                        ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For version bump, drop caches.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENTITY);
        createEntityTables(db);
    }
}
