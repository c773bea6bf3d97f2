/*
 * Collects a content URI's display name, size and an open input stream into one ContentData. The
 * name and size first come from the resolver's openable columns. The size is then compared with
 * the file descriptor's stat size, and the larger value wins. The stream is opened last and handed
 * over still open.
 */
package se.teldetro.icoordinator.android.view.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import se.teldetro.icoordinator.core.util.Optional;

public class UriUtils {

  public static ContentData queryContentData(Context context, Uri fileUri)
      throws FileNotFoundException {

    // These defaults apply when the provider returns no row: an empty name and -1 for an unknown
    // size.
    String filename = "";
    long size = -1;
    long filesize = -1;

    ContentResolver contentResolver = context.getContentResolver();

    Cursor cursor = contentResolver.query(fileUri,
        new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
    try {
      // Only the first row is read. A null cursor or an empty result falls back to the URI's last
      // path segment as the name, so the name is never null.
      if (cursor != null && cursor.moveToFirst()) {
        int displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int filesizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);

        filename = cursor.isNull(displayNameIndex)
            ? ""
            : cursor.getString(displayNameIndex);

        size = cursor.isNull(filesizeIndex)
            ? -1
            : cursor.getLong(filesizeIndex);

      } else {
        String lastPathSegment = fileUri.getLastPathSegment();
        filename = lastPathSegment == null ? "" : lastPathSegment;
      }

    } finally {
      // The cursor is closed in finally, so an exception while reading its columns does not leave
      // it open.
      if (cursor != null)
        cursor.close();
    }

    try {
      ParcelFileDescriptor parcelFileDescriptor =
          contentResolver.openFileDescriptor(fileUri, "r");

      if (parcelFileDescriptor != null) {
        filesize = parcelFileDescriptor.getStatSize();
        parcelFileDescriptor.close();
      }

    } catch (IOException e) {
      e.printStackTrace();
    }

    // For example, a column size of 0 and a stat size of 2048 give 2048, while -1 and -1 stay -1.
    size = Math.max(size, filesize);
    final String name = filename;
    // Only a positive size is reported, so both 0 and -1 become an empty length.
    final Optional<Long> length = size > 0 ? Optional.of(size) : Optional.<Long>empty();
    // If the URI cannot be opened, this throws FileNotFoundException to the caller. The stream is
    // not closed here.
    final InputStream stream = contentResolver.openInputStream(fileUri);
    return new ContentData() {

      @Override
      public String name() {
        return name;
      }

      @Override
      public Optional<Long> length() {
        return length;
      }

      @Override
      public InputStream stream() {
        return stream;
      }
    };
  }

  public interface ContentData {

    String name();

    Optional<Long> length();

    InputStream stream();
  }
}
