/*
 * Loads the details shown for one drive entity: its permissions and, for regular files only, its
 * meta field values. Both methods start from realFile(), inherited from ModelDriveBase, which
 * resolves the token given at construction to an Optional BaseFile. Each then chains a second
 * remote fetch and a conversion stage, and delivers the result through MainLooperExecutor. When
 * the entity cannot be resolved, the chain fulfills with an empty list rather than rejecting.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.application.drive;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataPermission;
import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.util.RealDataPermission;
import se.teldetro.icoordinator.android.viewmodel.util.ConversionUtils;
import se.teldetro.icoordinator.core.collection.Permission;
import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.collection.drive.MetaFieldValue;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;
import se.teldetro.icoordinator.core.util.collection.PagedList;

public class ModelDriveFileInfo extends ModelDriveBase<BaseFile> {
    public ModelDriveFileInfo(Context context, Optional<DataEntityToken> token) {
        // The data-layer token is converted to a core EntityToken before the base class sees it,
        // and BaseFile.class fixes what realFile() resolves to.
        super(context, BaseFile.class, ConversionUtils.fromData(token));
    }

    @Override
    public String tag() { return "application_drive_file_info"; }

    /**
     * Runs two chained stages: fetch the raw permission page, then wrap each entry for the view
     * layer.
     */
    public Promise<List<DataPermission>> filePermissions() {
        return realFile()
                .then(new Promise.Then<Optional<BaseFile>, PagedList<Permission>>() {
                    @Override
                    public void onFulfill(
                            Optional<BaseFile> file,
                            Promise.F<PagedList<Permission>> fulfill,
                            Promise.R reject
                    ) throws Exception {
                        if(file.isPresent()) {
                            // The inner fetch's outcome is forwarded into this stage, so a failed
                            // permissions request rejects the whole chain.
                            file.get().permissions().get().then(fulfill, reject);
                        } else {
                            // An unresolved file yields an empty page, so callers get an empty
                            // list instead of an error.
                            fulfill.call(new PagedList<Permission>());
                        }
                    }
                })
                .then(new Promise.Then<PagedList<Permission>, List<DataPermission>>() {
                    @Override
                    public void onFulfill(
                            PagedList<Permission> list,
                            Promise.F<List<DataPermission>> fulfill,
                            Promise.R reject
                    ) throws Exception {
                        // The list is presized from the page's entries, then filled by iterating
                        // the PagedList itself, keeping the page order.
                        ArrayList<DataPermission> result = new ArrayList<>(list.entries().size());
                        for(Permission permission: list) {
                            // Each core Permission is wrapped in RealDataPermission so the caller
                            // only sees the DataPermission interface.
                            result.add(new RealDataPermission(permission));
                        }
                        fulfill.call(result);
                    }
                })
                .toExecutor(MainLooperExecutor.instance());
    }

    /**
     * The guard needs a present token whose type is FILE; a folder token or none skips every
     * request and fulfills at once with an immutable empty list.
     */
    public Promise<List<String>> fileMetaFieldsValues() {
        // Only regular files carry meta field values.
        return realFileToken().isPresent() && realFileToken().get().entityType().equals(EntityType.FILE) ?
                realFile()
                        .then(new Promise.Then<Optional<BaseFile>, PagedList<MetaFieldValue>>() {
                            @Override
                            public void onFulfill(
                                    Optional<BaseFile> file,
                                    Promise.F<PagedList<MetaFieldValue>> fulfill,
                                    Promise.R reject
                            ) throws Exception {
                                if (file.isPresent()) {
                                    file.get().metaFieldsValues().get().then(fulfill, reject);
                                } else {
                                    fulfill.call(new PagedList<MetaFieldValue>());
                                }
                            }
                        })
                        .then(new Promise.Then<PagedList<MetaFieldValue>, List<String>>() {
                            @Override
                            public void onFulfill(
                                    PagedList<MetaFieldValue> list,
                                    Promise.F<List<String>> fulfill,
                                    Promise.R reject
                            ) throws Exception {
                                ArrayList<String> result = new ArrayList<>(list.entries().size());
                                for (MetaFieldValue value : list) {
                                    // Only the value string of each meta field is kept, in page
                                    // order, so callers cannot tell which field a value came from.
                                    result.add(value.value());
                                }
                                fulfill.call(result);
                            }
                        })
                        .toExecutor(MainLooperExecutor.instance())
                : PromiseUtils.fulfillWith(Collections.<String>emptyList());
    }
}
