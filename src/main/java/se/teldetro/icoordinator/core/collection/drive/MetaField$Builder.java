package se.teldetro.icoordinator.core.collection.drive;

import java.util.ArrayList;
import java.util.List;

import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Options start empty. Duplicates are kept in insertion order.
 */
public abstract class MetaField$Builder {

  protected String type;

  protected String name;

  protected final List<String> options = new ArrayList<>();

  public MetaField$Builder type(String type) {
    this.type = type;
    return this;
  }

  public MetaField$Builder name(String name) {
    this.name = name;
    return this;
  }

  public MetaField$Builder addOption(String option) {
    options.add(option);
    return this;
  }

  /**
   * A null iterable throws. Items are appended one by one.
   */
  public MetaField$Builder addOptions(Iterable<String> options) {
    for (String option : options) {
      this.options.add(option);
    }
    return this;
  }

  /**
   * Removes only the first matching option.
   */
  public MetaField$Builder removeOption(String option) {
    options.remove(option);
    return this;
  }

  public MetaField$Builder clearOptions() {
    options.clear();
    return this;
  }

  public abstract Promise<MetaField> submit();
}
