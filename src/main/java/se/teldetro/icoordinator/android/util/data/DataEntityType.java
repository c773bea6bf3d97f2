/*
 * Enumerates the kinds of data entity, each with a stable numeric id used in token serialization,
 * a flag for whether it can contain files, and a flag for whether it is an API type.
 */
package se.teldetro.icoordinator.android.util.data;

public enum DataEntityType {

    EVENT(0, false, true),
    FILE(1, false, true),
    FILE_VERSION(2, false, true),
    FOLDER(3, true, true),
    GROUP(4, false, true),
    LOCK(5, false, true),
    META_FIELD(6, false, true),
    META_FIELDS_CRITERION(7, false, true),
    META_FIELDS_VALUE(8, false, true),
    SHARED_LINK(9, false, true),
    SMART_FOLDER(10, true, true),
    /**
     * Ids are not contiguous: this constant uses 101 and OTHER uses 100, so lookups must go by id,
     * never by ordinal.
     */
    SMART_FOLDER_ROOT(101, true, false),
    PERMISSION(11, false, true),
    PORTAL(12, false, true),
    USER(13, false, true),
    WORKSPACE(14, true, true),
    OTHER(100, false, false);

    private final long id;
    private final boolean isFileParent;
    private final boolean isApiType;

    private DataEntityType(final long id, final boolean isFileParent, final boolean isApiType) {
        this.id = id;
        this.isFileParent = isFileParent;
        this.isApiType = isApiType;
    }

    /**
     * Linear scan over all constants; any id with no match, say 42, yields OTHER.
     */
    public static DataEntityType resolveId(final long id) {
        for (final DataEntityType type : values()) {
            if (type.id() == id) {
                return type;
            }
        }
        return OTHER;
    }

    public long id() {
        return id;
    }

    public boolean isFileParent() {
        return isFileParent;
    }

    public boolean isApiType() {
        return isApiType;
    }

}
