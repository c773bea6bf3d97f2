/*
 * Maps each known entity kind to a fixed numeric id, a lowercase label, an optional server
 * collection path and the class that represents it. Lookups run three ways: by id through a linear
 * scan, by label through the constant name after trimming and upper-casing, and by class through
 * an assignability check that gathers every match. The numeric id goes into store keys, and the
 * collection path into request URIs.
 */
package se.teldetro.icoordinator.core.collection.entity;

import java.util.ArrayList;
import java.util.Locale;

import se.teldetro.icoordinator.core.collection.Event;
import se.teldetro.icoordinator.core.collection.Group;
import se.teldetro.icoordinator.core.collection.Permission;
import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.collection.User;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.drive.FileVersion;
import se.teldetro.icoordinator.core.collection.drive.Lock;
import se.teldetro.icoordinator.core.collection.drive.MetaField;
import se.teldetro.icoordinator.core.collection.drive.MetaFieldCriterion;
import se.teldetro.icoordinator.core.collection.drive.MetaFieldValue;
import se.teldetro.icoordinator.core.collection.drive.RegularFile;
import se.teldetro.icoordinator.core.collection.drive.RegularFolder;
import se.teldetro.icoordinator.core.collection.drive.SharedLink;
import se.teldetro.icoordinator.core.collection.drive.SmartFolder;

/**
 * Enum of all known entity type classes.
 */
public enum EntityType {

  /**
   * Ids 0 to 14 are distinct, which valueOfId needs since it returns the first match; a null
   * collection path marks kinds with no collection endpoint of their own.
   */
  EVENT(0, "event", "/events", Event.class),
  FILE(1, "file", "/files", RegularFile.class),
  FILE_VERSION(2, "file_version", null, FileVersion.class),
  FOLDER(3, "folder", "/folders", RegularFolder.class),
  GROUP(4, "group", "/groups", Group.class),
  LOCK(5, "lock", null, Lock.class),
  META_FIELD(6, "meta_field", "/meta-fields", MetaField.class),
  META_FIELD_CRITERION(7, "meta_field_criterion", "/meta-fields-criteria", MetaFieldCriterion.class),
  META_FIELD_VALUE(8, "meta_field_value", "/meta-fields-values", MetaFieldValue.class),
  SHARED_LINK(9, "shared_link", null, SharedLink.class),
  SMART_FOLDER(10, "smart_folder", "/smart-folders", SmartFolder.class),
  PERMISSION(11, "permission", "/permissions", Permission.class),
  PORTAL(12, "portal", "/portals", Portal.class),
  USER(13, "user", "/users", User.class),
  WORKSPACE(14, "workspace", "/workspaces", Workspace.class);

  private final long id;
  private final String label;
  private final String collectionUri;
  private final Class<? extends Entity> typeClass;

  EntityType(long id,
             String label,
             String collectionUri,
             Class<? extends Entity> typeClass
  ) {
    this.id = id;
    this.label = label;
    this.collectionUri = collectionUri;
    this.typeClass = typeClass;
  }

  /**
   * Get a known entity type by its id.
   *
   * @throws IllegalArgumentException
   *     If id is invalid (unknown).
   */
  public static EntityType valueOfId(long id) {
    // Scans all fifteen constants in order, so valueOfId(3) returns FOLDER, while 15 or -1 matches
    // nothing and reaches the throw.
    for (EntityType type : EntityType.values()) {
      if (type.id() == id) {
        return type;
      }
    }
    throw new IllegalArgumentException("No entity type with id: " + id);
  }

  /**
   * Get a known entity type by its label, ignoring any case.
   */
  public static EntityType valueOfIgnoreCase(String entityType) {
    // Relies on each label being the lowercase form of its constant name: " Shared_Link " becomes
    // SHARED_LINK. Locale.ROOT keeps upper-casing independent of the default locale. A null
    // argument fails on trim, and an unknown label makes valueOf throw IllegalArgumentException.
    return EntityType.valueOf(entityType.trim().toUpperCase(Locale.ROOT));
  }

  /**
   * Get list of all known entity types assignable from the given type.
   */
  public static EntityType[] valuesOfClass(Class<? extends Entity> type) {
    ArrayList<EntityType> types = new ArrayList<>(16);
    for (EntityType entry : EntityType.values()) {
      // Matches constants whose class is the given type or a subtype of it, so passing Entity
      // itself selects every constant; results keep declaration order and are empty when nothing
      // matches.
      if (type.isAssignableFrom(entry.typeClass())) {
        types.add(entry);
      }
    }
    return types.toArray(new EntityType[types.size()]);
  }

  /**
   * @return entity type id.
   */
  public long id() {
    return this.id;
  }

  /**
   * @return literal entity type label.
   */
  public String label() {
    return this.label;
  }

  /**
   * @return collection URI for this endpoint.
   * @throws UnsupportedOperationException
   *     If this type doesn't support a collection URI.
   */
  public final String collectionUri() {
    // Throwing here makes EntityToken.uri fail at once for kinds such as LOCK or FILE_VERSION
    // instead of building a URI from null.
    if (this.collectionUri == null) {
      throw new UnsupportedOperationException(this.label + " doesn't have an associated collection URI.");
    } else {
      return this.collectionUri;
    }
  }

  public final Class<? extends Entity> typeClass() {
    return this.typeClass;
  }

  @Override
  public String toString() {
    // Prints the label rather than the constant name, so EntityToken.toString gives e.g.
    // folder#42, and valueOfIgnoreCase maps that label back.
    return label();
  }

}
