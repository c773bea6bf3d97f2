/*
 * Base for drive collections tied to one workspace: it hands the workspace's client to Entities
 * and keeps the workspace for subclasses, so a null workspace fails at construction.
 */
package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.entity.Entities;

public abstract class BaseFiles extends Entities {
  private final Workspace workspace;

  public BaseFiles(Workspace workspace) {
    super(workspace.client());
    this.workspace = workspace;
  }

  public Workspace workspace() {
    return this.workspace;
  }
}
