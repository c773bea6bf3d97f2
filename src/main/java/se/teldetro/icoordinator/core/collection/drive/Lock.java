package se.teldetro.icoordinator.core.collection.drive;

import java.util.Calendar;

import se.teldetro.icoordinator.core.collection.User;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.util.DateUtils;

public class Lock extends Entity {
  private User createdBy;
  private String expiresAt;

  @Override
  public String name() {
    return "\uD83D\uDD12";
  }

  /**
   * The stored string is parsed on every call. Nothing is cached.
   */
  public Calendar expiresAt() {
    return DateUtils.parseIso8601(expiresAt);
  }

  public User createdBy() {
    return createdBy;
  }
}
