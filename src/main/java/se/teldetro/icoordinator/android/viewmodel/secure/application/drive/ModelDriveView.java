/*
 * Base view model for browsing a folder. It lists one page of children at a time, filters them,
 * wraps them as sorted DataFile items, and offers rename and delete for a listed item.
 * fileChildren is final, but it gets raw pages from the overridable realFileChildren and its
 * filter from realFileChildFilter. Subclasses can therefore change the source or the filter, while
 * wrapping, sorting and main-looper delivery stay the same. With no folder token, the root folder
 * of the active workspace is listed.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.application.drive;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.util.RealDataFile;
import se.teldetro.icoordinator.android.viewmodel.util.ConversionUtils;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.collection.drive.BaseFolder;
import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;

public abstract class ModelDriveView extends ModelDriveBase<BaseFolder> {
    /** Decides which children of the folder are listed. */
    public interface ChildFilter {
        /**
         * Returns true to keep the file in the listed page.
         */
        boolean test(BaseFile file);
    }

    protected ModelDriveView(
            Context context,
            Optional<EntityToken> folderToken
    ) {
        super(context, BaseFolder.class, folderToken);
    }

    /**
     * The returned page keeps the paging position of the raw page, so it can be requested again
     * with the next offset.
     */
    public final Promise<PagedList<DataFile>> fileChildren(final OffsetLimit limit) {
        return realFileChildren(limit)
                .then(new Promise.Then<PagedList<BaseFile>, PagedList<DataFile>>() {
                    @Override
                    public void onFulfill(
                            PagedList<BaseFile> list,
                            Promise.F<PagedList<DataFile>> fulfill,
                            Promise.R reject
                    ) throws Exception {
                        // The filter is fetched anew each time a page arrives, so an override may
                        // return a different filter per call.
                        ChildFilter filter = realFileChildFilter();
                        ArrayList<DataFile> result = new ArrayList<>(list.entries().size());
                        for(BaseFile file: list) {
                            if(filter.test(file)) {
                                result.add(new RealDataFile.Builder().file(file).build());
                            }
                        }
                        // Sorting uses DataFile's natural order and covers only this page; items
                        // are never reordered across pages.
                        Collections.sort(result);
                        // nextOffset and hasMore come from the unfiltered page. For example, a raw
                        // page of 3 entries holding one smart folder yields 2 items, while the
                        // offset still moves past all 3.
                        fulfill.call(new PagedList<>(result, list.nextOffset(), list.hasMore()));
                    }
                })
                .toExecutor(MainLooperExecutor.instance());
    }

    /**
     * Produces the raw, unfiltered children for the requested window, rejecting if the folder or
     * workspace lookup fails.
     */
    protected Promise<PagedList<BaseFile>> realFileChildren(final OffsetLimit limit) {
        return realFile()
                .then(new Promise.Then<Optional<BaseFolder>, PagedList<BaseFile>>() {
                    @Override
                    public void onFulfill(
                            Optional<BaseFolder> folder,
                            Promise.F<PagedList<BaseFile>> fulfill,
                            Promise.R reject
                    ) {
                        if (folder.isPresent()) {
                            folder.get().files(limit).then(fulfill, reject);
                        } else {
                            // Without a folder, list the root folder of the active workspace.
                            ContextApp.instance(context())
                                    .activeWorkspace()
                                    .then(new Promise.Then<Workspace, PagedList<BaseFile>>() {
                                        @Override
                                        public void onFulfill(
                                                Workspace workspace,
                                                Promise.F<PagedList<BaseFile>> fulfill,
                                                Promise.R reject
                                        ) {
                                            // The inner result is forwarded to the outer fulfill
                                            // and reject, so a failure to get the active workspace
                                            // also rejects the listing.
                                            workspace.folders().root().files(limit).then(fulfill, reject);
                                        }
                                    })
                                    .then(fulfill, reject);
                        }
                    }
                });
    }

    /**
     * The default filter hides smart folders and keeps every other entity type.
     */
    protected ChildFilter realFileChildFilter() {
        return new ChildFilter() {
            @Override
            public boolean test(BaseFile file) {
                return !file.entityType().equals(EntityType.SMART_FOLDER);
            }
        };
    }

    public Promise<Void> renameFileTo(DataFile file, final String name) {
        // Only the new name is trimmed for the comparison. " Report " against "Report" sends
        // nothing and fulfills with null, while "Report2 " is submitted untrimmed.
        return file.name().equals(name.trim()) ?
                PromiseUtils.<Void>fulfillWith(null)
                :
                ContextApp.instance(context())
                        .getOneAs(ConversionUtils.fromData(file.token()), BaseFile.class)
                        .then(new Promise.Then<BaseFile, BaseFile>() {
                            // The entity is fetched fresh by token because the update must go
                            // through a core BaseFile, not the DataFile view object.
                            @Override
                            public void onFulfill(BaseFile file, Promise.F<BaseFile> fulfill, Promise.R reject) {
                                file.updater()
                                        .name(name)
                                        .submit()
                                        .then(fulfill, reject);
                            }
                        })
                        .toExecutor(MainLooperExecutor.instance())
                        .thenFulfillWith(null);
    }

    /**
     * Resolves the DataFile's token to a core BaseFile, then deletes it; a failed lookup or a
     * failed delete both reject.
     */
    public Promise<Void> deleteFile(DataFile file) {
        return  ContextApp.instance(context())
                .getOneAs(ConversionUtils.fromData(file.token()), BaseFile.class)
                .then(new Promise.Then<BaseFile, Void>() {
                    @Override
                    public void onFulfill(
                            BaseFile file,
                            Promise.F<Void> fulfill,
                            Promise.R reject
                    ) {
                        file.delete().then(fulfill, reject);
                    }
                })
                .toExecutor(MainLooperExecutor.instance());
    }
}
