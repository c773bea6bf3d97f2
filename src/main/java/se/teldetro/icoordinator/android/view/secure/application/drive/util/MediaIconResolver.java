package se.teldetro.icoordinator.android.view.secure.application.drive.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataEntityType;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.media.MediaType;

/**
 * Maps a data entity to the drawable resource id used as its icon. All members are static and the
 * private constructor keeps the class from being instantiated.
 */
public class MediaIconResolver {
    private MediaIconResolver() {}

    public static int fromDataEntity(DataFile file) {
        return fromNameAndEntityType(file.name(), file.token().entityType());
    }

    //@formatter:off
    public static int fromNameAndEntityType(String name, DataEntityType entityType) {
        int resource;
        switch (entityType) {
        case FILE:
            resource = fromFilename(name);
            break;
        case SMART_FOLDER:
        case SMART_FOLDER_ROOT:
            resource = 2130837577;
            break;
        case FOLDER:
            resource = 2130837572;
            break;
        default:
            resource = 2130837564;
            break;
        }
        return resource;
    }
    //@formatter:on

    private static int fromFilename(final String filename) {
        // Locale.ROOT keeps case folding independent of the device locale, so "Report.PDF" and
        // "report.pdf" both match "pdf".
        final String sanitizedFilename = filename.toLowerCase(Locale.ROOT);
        // A name without a dot yields "", which no case lists, so it goes to the MIME lookup in
        // the default branch.
        final String extension = extractFileExtensionFrom(sanitizedFilename);

        int resource;
        switch (extension) {
        // Word docs:
        case "doc":
        case "dot":
            resource = 2130837552;
            break;

        case "docx":
        case "docm":
        case "dotx":
        case "dotm":
            resource = 2130837553;
            break;

        // Excel docs
        case "xlt":
        case "xls":
        case "xla":
            resource = 2130837570;
            break;

        case "xlsb":
        case "xlsx":
        case "xlsm":
        case "xltx":
        case "xltm":
        case "xlam":
            resource = 2130837571;
            break;

        // Powerpoint docs
        case "ppt":
        case "pot":
        case "pps":
        case "ppa":
            resource = 2130837566;
            break;

        case "pptx":
        case "pptm":
        case "potx":
        case "potm":
        case "ppam":
        case "ppsx":
        case "ppsm":
            resource = 2130837567;
            break;

        case "pdf":
            resource = 2130837565;
            break;

        case "txt":
        case "log":
            resource = 2130837569;
            break;

        // OpenDocument types

        // Texts
        case "odt":
        case "ott":
        case "oth":
        case "odm":
            resource = 2130837563;
            break;

        // Drawings
        case "odg":
        case "otg":
            resource = 2130837560;
            break;

        // Presentations
        case "odp":
        case "otp":
            resource = 2130837561;
            break;

        // Spreadsheets
        case "ods":
        case "ots":
            resource = 2130837562;
            break;

        // Database
        case "odb":
            resource = 2130837557;
            break;

        // Formula
        case "odf":
            resource = 2130837559;
            break;

        // Charts
        case "odc":
            resource = 2130837558;
            break;

        // Images
        case "odi":
            // "odi" deliberately reuses the same id as the OpenDocument drawing types above.
            resource = 2130837560;
            break;

        case "id":
            resource = 2130837554;
            break;

        case "ps":
            resource = 2130837568;
            break;

        case "ai":
            resource = 2130837551;
            break;

        default:
            // Fall back to the MIME type registered for the extension
            final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            final String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
            final MediaType parsedMimeType = MediaType.parse(mimeType);

            if (parsedMimeType == null) {
                resource = 2130837564;
            } else {
                switch (parsedMimeType.type()) {
                case "text":
                    resource = 2130837569;
                    break;
                case "image":
                    resource = 2130837555;
                    break;
                default:
                    resource = 2130837564;
                }
            }
        }

        return resource;
    }

    /**
     * Takes the text after the last dot: "archive.tar.gz" gives "gz", "notes." gives "" and
     * ".hidden" gives "hidden".
     */
    private static String extractFileExtensionFrom(final String filename) {
        String extension;
        final int dotLocation = filename.lastIndexOf('.');
        if (dotLocation == -1) {
            extension = "";
        } else {
            extension = filename.substring(dotLocation + 1);
        }
        return extension;
    }

    /**
     * Without a token the name is ignored and the generic fallback id is returned.
     */
    public static int fromNameAndEntityToken(String name, Optional<DataEntityToken> resourceToken) {
        int resource;
        if (resourceToken.isPresent()) {
            resource = fromNameAndEntityType(name, resourceToken.get().entityType());
        } else {
            resource = 2130837564;
        }
        return resource;
    }
}
