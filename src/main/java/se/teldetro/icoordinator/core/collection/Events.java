package se.teldetro.icoordinator.core.collection;

import se.teldetro.icoordinator.core.collection.entity.Entities;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest.GetMany;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;
import se.teldetro.icoordinator.core.util.store.PersistentValue;

/**
 * The events of the current session, read in order from a cursor that is kept across runs, so
 * each event is received once.
 *
 */
public class Events extends Entities
{
    /** Offset of the first event not yet received */
    private final PersistentValue<Long> cursor;

    @Override
    protected EntityType collectionType()
    {
        return EntityType.EVENT;
    }

    public Events(EntityClient client, PersistentValue<Long> cursor)
    {
        super(client);
        this.cursor = cursor;
    }

    /**
     * Receives up to max pending events, passing each to the callback in order. Fulfills when no
     * more are pending or max is reached.
     *
     * @param max
     * @param callback
     * @return
     */
    public Promise<Void> receiveMany(final long max, final ReceiveCallback callback)
    {
        return new Promise<>(new Promise.Task<Void>() {
            @Override
            public void call(Promise.F<Void> fulfill, Promise.R reject) throws Exception
            {
                receive(cursor.load().orElse(0L), max, callback, fulfill, reject);
            }
        });
    }

    private void receive(final long offset, final long left, final ReceiveCallback callback,
                         final Promise.F<Void> fulfill, final Promise.R reject)
    {
        this.client()
            .getManyAs(
                new GetMany.Builder()
                    .collectionUri(this.collectionUri())
                    .offsetLimit(new OffsetLimit(offset, left))
                    .build(),
                Event.class)
            .then(new Promise.F<PagedList<Event>>() {
                @Override
                public void call(PagedList<Event> events) throws Exception
                {
                    long received = 0;
                    for (Event event : events)
                    {
                        callback.onEvent(event);
                        received++;
                    }

                    // The cursor moves only after the whole page was handed on, so a page that
                    // fails part way is received again on the next call.
                    long next = events.nextOffset() != null ? events.nextOffset() : offset + received;
                    cursor.save(next);

                    if (events.hasMore() && received > 0 && received < left)
                    {
                        receive(next, left - received, callback, fulfill, reject);
                    }
                    else
                    {
                        fulfill.call(null);
                    }
                }
            }, reject);
    }

    /**
     * Receives the events of {@link #receiveMany(long, ReceiveCallback)} one by one.
     */
    public interface ReceiveCallback
    {
        void onEvent(Event event);
    }
}
