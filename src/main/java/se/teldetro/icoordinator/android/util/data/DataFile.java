/*
 * Narrows DataEntity for files: parent and refresh return file-typed results, and a size is added.
 */
package se.teldetro.icoordinator.android.util.data;

import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

public interface DataFile extends DataEntity {

    Optional<? extends DataFile> parent();

    long size();

    Promise<? extends DataFile> refresh();

}
