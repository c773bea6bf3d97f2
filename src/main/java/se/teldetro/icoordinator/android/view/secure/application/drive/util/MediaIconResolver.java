/*
 * Picks a drawable resource id to show for a drive entry. The entry's entity type decides first:
 * folders and smart folders get fixed icons, other non-file types get the generic icon, and only
 * files look at their name. For files, the name is lowercased and its last extension is matched
 * against a fixed table. Extensions not in the table fall back to the platform MIME registry,
 * where only the top-level type (text or image) picks an icon. All methods are static and keep no
 * state.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataEntityType;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.media.MediaType;

public class MediaIconResolver {
    private MediaIconResolver() {}

    /**
     * Uses the file's own name and the entity type from its token, so a file's icon depends on
     * both.
     */
    public static int fromDataEntity(DataFile file) {
        return fromNameAndEntityType(file.name(), file.token().entityType());
    }

    //@formatter:off
    public static int fromNameAndEntityType(String name, DataEntityType entityType) {
        int resource;
        // Switching on an enum throws NullPointerException when entityType is null, so callers
        // must pass a type.
        switch (entityType) {
        case FILE:
            // Only FILE entries read the name; for folder types the name is ignored entirely.
            resource = fromFilename(name);
            break;
        case SMART_FOLDER:
        case SMART_FOLDER_ROOT:
            resource = R.drawable.icon_drive_folder_smart;
            break;
        case FOLDER:
            resource = R.drawable.icon_drive_folder_regular;
            break;
        // Any entity type not listed above, including ones added to the enum later, gets the
        // generic icon.
        default:
            resource = R.drawable.icon_drive_file_other;
            break;
        }
        return resource;
    }
    //@formatter:on

    private static int fromFilename(final String filename) {
        // Lowercasing with Locale.ROOT keeps the result the same on every device locale, so
        // "Report.PDF" becomes "report.pdf" and then "pdf". The string switch below compares with
        // equals, so without this step upper-case extensions would miss every case.
        final String sanitizedFilename = filename.toLowerCase(Locale.ROOT);
        final String extension = extractFileExtensionFrom(sanitizedFilename);

        int resource;
        switch (extension) {
        // Word docs:
        case "doc":
        case "dot":
            resource = R.drawable.icon_drive_file_doc;
            break;

        case "docx":
        case "docm":
        case "dotx":
        case "dotm":
            resource = R.drawable.icon_drive_file_docx;
            break;

        // Excel docs
        case "xlt":
        case "xls":
        case "xla":
            resource = R.drawable.icon_drive_file_xls;
            break;

        case "xlsb":
        case "xlsx":
        case "xlsm":
        case "xltx":
        case "xltm":
        case "xlam":
            resource = R.drawable.icon_drive_file_xlsx;
            break;

        // Powerpoint docs
        case "ppt":
        case "pot":
        case "pps":
        case "ppa":
            resource = R.drawable.icon_drive_file_ppt;
            break;

        case "pptx":
        case "pptm":
        case "potx":
        case "potm":
        case "ppam":
        case "ppsx":
        case "ppsm":
            resource = R.drawable.icon_drive_file_pptx;
            break;

        case "pdf":
            resource = R.drawable.icon_drive_file_pdf;
            break;

        case "txt":
        case "log":
            resource = R.drawable.icon_drive_file_txt;
            break;

        // OpenDocument types

        // Texts
        case "odt":
        case "ott":
        case "oth":
        case "odm":
            resource = R.drawable.icon_drive_file_odt;
            break;

        // Drawings
        case "odg":
        case "otg":
            resource = R.drawable.icon_drive_file_odi;
            break;

        // Presentations
        case "odp":
        case "otp":
            resource = R.drawable.icon_drive_file_odp;
            break;

        // Spreadsheets
        case "ods":
        case "ots":
            resource = R.drawable.icon_drive_file_ods;
            break;

        // Database
        case "odb":
            resource = R.drawable.icon_drive_file_odb;
            break;

        // Formula
        case "odf":
            resource = R.drawable.icon_drive_file_odf;
            break;

        // Charts
        case "odc":
            resource = R.drawable.icon_drive_file_odc;
            break;

        // Images
        case "odi":
            resource = R.drawable.icon_drive_file_odi;
            break;

        case "id":
            resource = R.drawable.icon_drive_file_id;
            break;

        case "ps":
            resource = R.drawable.icon_drive_file_ps;
            break;

        case "ai":
            resource = R.drawable.icon_drive_file_ai;
            break;

        // Reached for unlisted extensions and also for the empty extension of a name with no dot.
        default:
            // Fall back to the MIME type registered for the extension
            final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // Android's MimeTypeMap returns null for extensions it does not know.
            final String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
            final MediaType parsedMimeType = MediaType.parse(mimeType);

            // Anything that yields no parsed MIME type gets the generic icon.
            if (parsedMimeType == null) {
                resource = R.drawable.icon_drive_file_other;
            } else {
                // Only the top-level part of the MIME type is checked, so for example "png" maps
                // to "image/png", whose type "image" selects the image icon. Other top-level types
                // such as audio or video end up with the generic icon.
                switch (parsedMimeType.type()) {
                case "text":
                    resource = R.drawable.icon_drive_file_txt;
                    break;
                case "image":
                    resource = R.drawable.icon_drive_file_image;
                    break;
                default:
                    resource = R.drawable.icon_drive_file_other;
                }
            }
        }

        return resource;
    }

    private static String extractFileExtensionFrom(final String filename) {
        String extension;
        // lastIndexOf takes only the final extension, so "archive.tar.gz" gives "gz", ".profile"
        // gives "profile", and a trailing dot as in "name." gives the empty string.
        final int dotLocation = filename.lastIndexOf('.');
        if (dotLocation == -1) {
            extension = "";
        } else {
            extension = filename.substring(dotLocation + 1);
        }
        return extension;
    }

    /**
     * Resolves an icon when the token may be missing: an absent token gets the generic icon, and a
     * present one is resolved by its entity type as above.
     */
    public static int fromNameAndEntityToken(String name, Optional<DataEntityToken> resourceToken) {
        int resource;
        if (resourceToken.isPresent()) {
            resource = fromNameAndEntityType(name, resourceToken.get().entityType());
        } else {
            resource = R.drawable.icon_drive_file_other;
        }
        return resource;
    }
}
