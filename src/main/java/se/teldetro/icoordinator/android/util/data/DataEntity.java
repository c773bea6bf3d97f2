/*
 * Contract for a named remote data item with creation and modification times, an identifying
 * token, an optional parent and an asynchronous refresh.
 */
package se.teldetro.icoordinator.android.util.data;

import java.util.Calendar;

import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

public interface DataEntity extends Comparable<DataEntity> {

    String name();

    Calendar createdAt();

    Calendar modifiedAt();

    DataEntityToken token();

    Optional<? extends DataEntity> parent();

    Promise<? extends DataEntity> refresh();

}
