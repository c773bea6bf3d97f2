/*
 * Adapts a core Entity to the DataEntity interface. Subclasses supply entity(), and every accessor
 * calls it anew, so nothing is cached here. Parents are wrapped in an anonymous subclass, so the
 * same accessors, ordering and refresh behaviour apply up the parent chain.
 */
package se.teldetro.icoordinator.android.viewmodel.util.data;

import android.support.annotation.NonNull;

import java.util.Calendar;

import se.teldetro.icoordinator.android.util.data.DataEntity;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.viewmodel.util.ConversionUtils;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;

/**
 * Access implementation for collection data entities.
 * This implementation is also used to wrap parent entities.
 */
public abstract class DataEntityBase implements DataEntity {


    //// Implementation requirements ////

    /**
     * Get domain entity.
     *
     * @return Domain entity.
     */
    protected abstract Entity entity();


    //// Standard implementation ////

    @Override
    public DataEntityToken token() {

        return ConversionUtils.toData(entity());

    }

    @Override
    public String name() {

        return entity().name();

    }

    @Override
    public Calendar createdAt() {

        return entity().createdAt();

    }

    @Override
    public Calendar modifiedAt() {

        return entity().modifiedAt();

    }

    @Override
    public int compareTo(@NonNull DataEntity another) {

        // The other token's type is compared against this one's, so entity types sort in reverse
        // of their natural order. Within one type, names sort ascending ignoring case, so "alpha"
        // comes before "Beta".
        int typeComparison = another.token().entityType().compareTo(token().entityType());

        if(typeComparison == 0) {
            return name().compareToIgnoreCase(another.name());
        }

        return typeComparison;
    }

    @Override
    public Optional<? extends DataEntity> parent() {

        // Kept final so the anonymous wrapper below can read it. Each call to parent() creates a
        // new wrapper object.
        final Optional<? extends Entity> parent = entity().parent();

        if(!parent.isPresent()) {

            return Optional.empty();

        }

        return Optional.<DataEntity>of(new DataEntityBase() {

            @Override
            public Entity entity() {

                return parent.get();

            }

        });

    }

    @Override
    public Promise<? extends DataEntity> refresh() {

        // Nothing is reloaded: the promise is already fulfilled with this same instance.
        return PromiseUtils.fulfillWith(this);

    }

}
