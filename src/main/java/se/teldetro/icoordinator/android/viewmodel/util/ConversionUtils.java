/*
 * Converts entity types and tokens between the core domain model and the Android data layer. Types
 * are matched through their ids in both directions. A token is rebuilt from its id plus its
 * converted type, and the Optional overload maps a present token while passing an empty one
 * through.
 */
package se.teldetro.icoordinator.android.viewmodel.util;

import android.support.annotation.NonNull;

import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataEntityType;
import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.Optional;

/**
 * Utility functions for converting between core entities and data entities.
 */
public class ConversionUtils {


    /**
     * Prevent instantiation
     */
    private ConversionUtils() {
    }

    //// Conversion from presentation entities to domain entities ////

    public static EntityType fromData(DataEntityType dataEntityType) {
        return EntityType.valueOfId(dataEntityType.id());
    }

    public static EntityToken fromData(@NonNull DataEntityToken dataEntityToken) {
        // The core factory takes the type first and then the id, while the data constructor used
        // by toData takes the id first.
        return EntityToken.create(fromData(dataEntityToken.entityType()), dataEntityToken.id());
    }

    public static Optional<EntityToken> fromData(Optional<DataEntityToken> dataEntityToken) {
        // An empty input gives an empty result instead of null, so callers can convert without
        // checking presence first.
        return dataEntityToken.isPresent()
                ? Optional.of(fromData(dataEntityToken.get()))
                : Optional.<EntityToken>empty();
    }

    //// Conversion from domain entities to presentation entities ////

    public static DataEntityType toData(EntityType entityType) {
        return DataEntityType.resolveId(entityType.id());
    }

    public static DataEntityToken toData(@NonNull EntityToken entityToken) {
        // Mirrors the conversion from data tokens, converting the type through its id and keeping
        // the token id as is.
        return new DataEntityToken(entityToken.id(), toData(entityToken.entityType()));
    }

}
