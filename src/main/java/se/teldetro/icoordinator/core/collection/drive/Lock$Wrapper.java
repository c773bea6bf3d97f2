package se.teldetro.icoordinator.core.collection.drive;

import java.util.Calendar;

@SuppressWarnings("unused")
class Lock$Wrapper {

  protected final Lock$Naive lock;

  /**
   * Nests the lock data under a field named lock. A null date is passed through.
   */
  Lock$Wrapper(Calendar expiresAt) {
    lock = new Lock$Naive(expiresAt);
  }
}
