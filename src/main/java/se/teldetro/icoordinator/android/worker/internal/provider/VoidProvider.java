/*
 * A content provider that holds no data. Queries, type lookups and inserts return null, and
 * deletes and updates report zero rows. It exists only so the sync framework has an authority to
 * sync against.
 */
package se.teldetro.icoordinator.android.worker.internal.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Provider used to make the sync adapter framework think that data is being synced.
 */
public class VoidProvider extends ContentProvider {


    //// Constants ////

    private static final String TAG = "void_provider";


    //// Standard implementation ////

    @Override
    public boolean onCreate() {

        Log.d(TAG, "Provider created.");
        // Returning true reports that the provider started successfully.
        return true;

    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {

        // No cursor is returned, because there is nothing to read.
        return null;

    }

    @Override
    public final String getType(final Uri uri) {

        return null;

    }

    @Override
    public final Uri insert(final Uri uri, final ContentValues values) {

        return null;

    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {

        // Zero rows are reported as affected, since nothing is stored.
        return 0;

    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        return 0;
    }

}
