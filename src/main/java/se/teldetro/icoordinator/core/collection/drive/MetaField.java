/*
 * Represents a metadata field definition with a name, a type string and a list of allowed options,
 * and lets callers edit or delete it. updater returns an anonymous Builder whose submit sends that
 * builder to this field's token as an update, decoding the reply as a MetaField. The Builder's
 * option list starts empty rather than holding the field's current options, so the options a
 * caller adds to an updater are the only ones it holds.
 */
package se.teldetro.icoordinator.core.collection.drive;

import java.util.Collections;
import java.util.List;

import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.util.StringUtils;
import se.teldetro.icoordinator.core.util.async.Promise;
import java.util.ArrayList;

public class MetaField extends Entity {
    private String name;
    private String type;

    private List<String> options;

    public String collectionType() {
        return StringUtils.ensureString(type);
    }

    @Override
    public String name() {
        return StringUtils.ensureString(name);
    }

    public List<String> options() {
        // A missing list becomes an immutable empty list. A loaded list is returned as is, so
        // changes made by a caller change this object.
        return options != null ? options : Collections.<String>emptyList();
    }

    public MetaField.Builder updater() {
        return new MetaField.Builder() {
            // The body is serialized as MetaField.Builder, so only the builder's type, name and
            // options are sent.
            @Override
            public Promise<MetaField> submit() {
                return MetaField.this.client()
                        .updateOneAs(
                                new EntityRequest.UpdateOne.Builder()
                                        .token(MetaField.this)
                                        .allowRetries()
                                        .body(this, MetaField.Builder.class)
                                        .build(),
                                MetaField.class);
            }
        };
    }

    public Promise<Void> delete() {
        return client().deleteOne(this);
    }

    public static abstract class Builder {

      protected String type;

      protected String name;

      protected final List<String> options = new ArrayList<>();

      public MetaField.Builder type(String type) {
        this.type = type;
        return this;
      }

      public MetaField.Builder name(String name) {
        this.name = name;
        return this;
      }

      public MetaField.Builder addOption(String option) {
        options.add(option);
        return this;
      }

      public MetaField.Builder addOptions(Iterable<String> options) {
        // Duplicates are kept because options is a plain list; a null iterable throws a
        // NullPointerException.
        for (String option : options) {
          this.options.add(option);
        }
        return this;
      }

      public MetaField.Builder removeOption(String option) {
        // List.remove(Object) removes only the first equal entry, so a duplicated option needs one
        // call for each copy.
        options.remove(option);
        return this;
      }

      public MetaField.Builder clearOptions() {
        options.clear();
        return this;
      }

      public abstract Promise<MetaField> submit();
    }
}
