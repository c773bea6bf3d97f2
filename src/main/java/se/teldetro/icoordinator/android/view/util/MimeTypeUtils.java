/*
 * Looks up a MIME type from the extension of a file name or URL with Android's MimeTypeMap,
 * returning null when no type is found.
 */
package se.teldetro.icoordinator.android.view.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeTypeUtils {

  public static String resolveFilename(String filename) {
    String mimeType = null;
    int dotPos = filename.lastIndexOf('.');
    if (dotPos != -1) {
      // This takes the text after the last dot and lowercases it, so "Report.PDF" gives "pdf".
      String fileExtension = filename.substring(dotPos + 1).toLowerCase(Locale.ROOT);
      mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
    }
    return mimeType;
  }

  public static String resolveUrl(String url) {
    String type = null;
    // Unlike resolveFilename, this uses the extension exactly as the URL gives it, without
    // lowercasing it.
    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
    if (extension != null) {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      type = mime.getMimeTypeFromExtension(extension);
    }
    return type;
  }
}
