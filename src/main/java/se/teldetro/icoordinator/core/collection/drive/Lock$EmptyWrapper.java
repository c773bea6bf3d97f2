package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.util.media.MediaNull;

/**
 * The lock field is always null, and instances hold nothing else.
 */
@SuppressWarnings("unused")
class Lock$EmptyWrapper {

  private final MediaNull lock = null;
}
