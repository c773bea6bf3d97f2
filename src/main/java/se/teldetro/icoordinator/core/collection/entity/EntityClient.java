package se.teldetro.icoordinator.core.collection.entity;

import java.io.IOException;
import java.util.List;

import se.teldetro.icoordinator.core.collection.internal.Unwrapper;
import se.teldetro.icoordinator.core.transport.Client;
import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.transport.file.DownloadClient;
import se.teldetro.icoordinator.core.util.Generic;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;
import se.teldetro.icoordinator.core.util.media.MediaException;

public class EntityClient {

    final Client transport;
    private final DownloadClient downloadClient;
    final EntityStore store;

    public EntityClient(Client transport, DownloadClient downloadClient, EntityStore store) {
        this.transport = transport;
        this.downloadClient = downloadClient;
        this.store = store;
    }

    public Client transport() {
        return transport;
    }

    public EntityStore store() {
        return store;
    }

    /**
     * @return A client used to download files
     */
    @Deprecated
    public DownloadClient downloadClient() {
        return downloadClient;
    }

    /**
     * The entity is "saved" (added to the local cache)
     *
     * @param request request
     * @param <E>     The type of the entity
     * @return The added entity
     */
    public <E extends Entity> Promise<E> addOneAs(EntityRequest.AddOne request, Class<E> type) {
        // The store is written only after the server response decodes as the requested type.
        return transport
                .enqueue(request.toRequest())
                .then(Unwrapper.<E>unwrapResponseAs(type))
                .then(saveOneAs(type));
    }

    /**
     * Saves the entity to the store
     *
     * @param type The type to save the entity as
     * @param <E>  The type of the entity
     * @return A step that stores the entity and passes it on
     */
    final <E extends Entity> Promise.Then<E, E> saveOneAs(Class<E> type) {
        // The value passes on unchanged. If putOne throws, fulfill is never called.
        return new Promise.Then<E, E>() {
            @Override
            public void onFulfill(E value, Promise.F<E> fulfill, Promise.R reject) throws Exception {
                store.putOne(value, type);

                fulfill.call(value);
            }
        };
    }

    /**
     * Retrieve an entity from the local store when present, otherwise from the server,
     * saving the result in the store.
     *
     * @param request request
     * @param type    The type of entity
     * @return The entity
     */
    public <E extends Entity> Promise<E> getOneAs(final EntityRequest.GetOne request, final Class<E> type) {
        return new Promise<E>(new Promise.Task<E>() {
            @Override
            public void call(Promise.F<E> fulfill, Promise.R reject) throws Exception {
                // A stored copy is returned without any server request.
                Optional<E> result = store.getOne(request.token(), type);

                if (result.isPresent()) {
                    fulfill.call(result.get());
                } else {
                    // On a store miss, the fetched entity is saved, so the next call for this
                    // token is served from the store.
                    transport
                            .enqueue(request.toRequest())
                            .then(Unwrapper.<E>unwrapResponseAs(type))
                            .then(saveOneAs(type))
                            .then(fulfill, reject);
                }
            }
        });
    }

    private <E extends Entity> PagedList<E> getManyFromStore(EntityToken parent, OffsetLimit offsetLimit, Class<E> type) throws MediaException {
        return parent != null ? store.getManyByParent(parent, offsetLimit, type) : store.getMany(offsetLimit, type);
    }


    /**
     * Retrieve a paged list of entities
     *
     * @param request request
     * @param <E>     The type of entity in the collection
     * @return The paged list
     */
    public <E extends Entity> Promise<PagedList<E>> getManyAs(final EntityRequest.GetMany request, final Class<E> type) {
        return new Promise<>(new Promise.Task<PagedList<E>>() {
            @Override
            public void call(final Promise.F<PagedList<E>> fulfill, Promise.R reject) {
                // Unlike getOneAs, this always asks the server. The generic PagedList type is
                // built at runtime because a class literal cannot carry the element type.
                transport
                        .enqueue(request.toRequest())
                        .then(Unwrapper.<PagedList<E>>unwrapResponseAs(Generic.parameterize(PagedList.class, type)))
                        .then(saveManyAs(type))
                        .then(fulfill, reject);
            }
        });
    }

    final <RS extends PagedList<E>, E extends Entity> Promise.Then<RS, RS> saveManyAs(Class<E> type) {
        return new Promise.Then<RS, RS>() {
            @Override
            public void onFulfill(RS value, Promise.F<RS> fulfill, Promise.R reject) throws Exception {
                store.putMany(value, type);

                fulfill.call(value);
            }
        };
    }

    /**
     * Retrieve all entities as a paged list
     *
     * @param request request
     * @param <E>     The type of entity in the collection
     * @return The paged list
     */
    public <E extends Entity> Promise<PagedList<E>> getAllAs(final EntityRequest.GetAll request, final Class<E> type) {
        return new Promise<>(new Promise.Task<PagedList<E>>() {
            @Override
            public void call(Promise.F<PagedList<E>> fulfill, Promise.R reject) {
                // The server returns a plain list. It is wrapped in a PagedList first, so the same
                // saveManyAs step serves both paths.
                transport
                        .enqueue(request.toRequest())
                        .then(Unwrapper.<List<E>>unwrapResponseAs(Generic.parameterize(List.class, type)))
                        .then(listToPagedList(type))
                        .then(saveManyAs(type))
                        .then(fulfill, reject);
            }
        });
    }

    final <E extends Entity> Promise.Then<List<E>, PagedList<E>> listToPagedList(Class<E> type) {
        return new Promise.Then<List<E>, PagedList<E>>() {
            @Override
            public void onFulfill(List<E> list, Promise.F<PagedList<E>> fulfill, Promise.R reject) throws Exception {
                fulfill.call(new PagedList<>(list));
            }
        };
    }

    /**
     * Update one entity, both locally and on the server
     *
     * @param request       request
     * @param <E>           The type of entity which to get the entity as
     * @return The updated entity
     */
    public <E extends Entity> Promise<E> updateOneAs(EntityRequest.UpdateOne request, Class<E> type) {
        return transport
                .enqueue(request.toRequest())
                .then(Unwrapper.<E>unwrapResponseAs(type))
                .then(saveOneAs(type));
    }

    /**
     * Delete an entity by its token, allowing retries, and remove it from the store.
     */
    public Promise<Void> deleteOne(EntityToken token) {
        // This overload always allows retries. The request overload sends the request exactly as
        // built.
        return deleteOne(
                new EntityRequest.DeleteOne.Builder()
                        .token(token)
                        .allowRetries()
                        .build()
        );
    }

    public Promise<Void> deleteOne(final EntityRequest.DeleteOne request) {
        return transport.enqueue(request.toRequest())
                .then(new Promise.Then<Response, Void>() {
                    @Override
                    public void onFulfill(Response value, Promise.F<Void> fulfill, Promise.R reject) throws Exception {
                        // The stored entry is removed only after the server request succeeds, so a
                        // failed delete leaves the store as it was.
                        store.deleteOne(request.token());

                        // Void promises are fulfilled with null.
                        fulfill.call(null);
                    }
                });
    }

    public void reset() throws IOException {
        // Runs in order: store, downloads, transport. An IOException skips the steps after it.
        store().deleteAll();
        downloadClient.clear();
        transport.reset();
    }
}
