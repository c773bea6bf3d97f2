/*
 * Read-only view of one version of a file, holding its comment, its modifier, its name and its
 * size; name and comment pass through StringUtils.ensureString, while modifiedBy is returned as
 * stored.
 */
package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.User;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.util.StringUtils;

public class FileVersion extends Entity {
  private String comment;
  private User modifiedBy;
  private String name;
  private long size;

  @Override
  public String name() {
    return StringUtils.ensureString(name);
  }

  public long size() {
    return size;
  }

  public User modifiedBy() {
    return modifiedBy;
  }

  public String comment() {
    return StringUtils.ensureString(comment);
  }
}
