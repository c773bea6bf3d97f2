/*
 * Describes a lock on a drive item, holding who created it and an expiry kept as an ISO 8601
 * string that expiresAt parses into a Calendar on each call. The nested classes give request
 * bodies their shape: Wrapper puts a Naive under a lock field, and EmptyWrapper holds a lock field
 * that is always null.
 */
package se.teldetro.icoordinator.core.collection.drive;

import java.util.Calendar;

import se.teldetro.icoordinator.core.collection.User;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.util.DateUtils;
import se.teldetro.icoordinator.core.util.media.MediaNull;

public class Lock extends Entity {
  private User createdBy;
  private String expiresAt;

  @Override
  public String name() {
    // A fixed string that never depends on server data.
    return "\uD83D\uDD12";
  }

  public Calendar expiresAt() {
    return DateUtils.parseIso8601(expiresAt);
  }

  public User createdBy() {
    return createdBy;
  }

  @SuppressWarnings("unused")
  static class EmptyWrapper {

    private final MediaNull lock = null;
  }

  @SuppressWarnings("unused")
  static class Naive {

    protected final String expiresAt;

    Naive(Calendar expiresAt) {
      // A null Calendar leaves the expiry null instead of formatting it.
      this.expiresAt = expiresAt != null ? DateUtils.formatIso8601(expiresAt) : null;
    }
  }

  @SuppressWarnings("unused")
  static class Wrapper {

    protected final Lock.Naive lock;

    Wrapper(Calendar expiresAt) {
      lock = new Lock.Naive(expiresAt);
    }
  }
}
