/*
 * A folder that adds access to the meta-field criteria it owns; it can be built empty or copied
 * from a prototype BaseFile.
 */
package se.teldetro.icoordinator.core.collection.drive;

public class SmartFolder extends BaseFolder {
  public SmartFolder() {
  }

  SmartFolder(BaseFile prototype) {
    super(prototype);
  }

  public MetaFieldCriteria.Owned metaFieldsCriteria() {
    return new MetaFieldCriteria.Owned(this);
  }
}
