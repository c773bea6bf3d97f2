package se.teldetro.icoordinator.core.collection.drive;

import java.util.Calendar;

import se.teldetro.icoordinator.core.util.DateUtils;

@SuppressWarnings("unused")
class Lock$Naive {

  protected final String expiresAt;

  /**
   * A null date stays null. Any other date is stored as ISO 8601 text.
   */
  Lock$Naive(Calendar expiresAt) {
    this.expiresAt = expiresAt != null ? DateUtils.formatIso8601(expiresAt) : null;
  }
}
