/*
 * Drains a batch of server events and turns each one into local resource broadcasts, so that
 * whatever shows the affected entity, its parent or its workspace is reloaded or dropped. run()
 * takes a static semaphore shared by every instance and hands a callback to Events.receiveMany.
 * The callback maps each event's action to one of the helper methods, and each helper publishes
 * through ResourceEventManager with the entity converted by ConversionUtils. The semaphore is
 * released when the returned promise settles, so a run that overlaps one still in flight is
 * skipped, not queued.
 */
package se.teldetro.icoordinator.android.worker.job;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.Semaphore;

import se.teldetro.icoordinator.android.util.broadcast.ResourceEventManager;
import se.teldetro.icoordinator.android.util.broadcast.ResourceEventType;
import se.teldetro.icoordinator.android.viewmodel.util.ConversionUtils;
import se.teldetro.icoordinator.core.collection.Event;
import se.teldetro.icoordinator.core.collection.Events;
import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.transport.TransportOfflineException;
import se.teldetro.icoordinator.core.transport.auth.AuthenticationException;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

public class JobEventReceiver implements Runnable {

    private static final String TAG = "event_receiver";

    /**
     * Static, so one permit is shared by every JobEventReceiver instance; with a single permit it
     * acts as a try-lock, not a counter.
     */
    static final Semaphore lock = new Semaphore(1);

    private final Context context;
    private final Events events;

    public JobEventReceiver(Context context, Events events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public void run() {
        // tryAcquire does not block: if another run still holds the permit, this call returns
        // without receiving anything.
        if(lock.tryAcquire()) {
            events.receiveMany(100L, new Events.ReceiveCallback() {
                @Override
                public void onEvent(Event event) {
                    Log.d(TAG, "Event: " + event + " " + event.type() + " " + event.sourceAs(Entity.class));
                    // The source is read as the concrete class of the event's entity type, so
                    // createEntity can later cast it, for example to BaseFile.
                    Entity entity = event.sourceAs(event.type().entityType().typeClass());

                    // CREATE refreshes the container rather than the new entity, RENAME and
                    // CONTENT_UPDATE touch only the entity itself, and actions not listed are
                    // ignored.
                    switch (event.type().action()) {
                        case CREATE:
                            createEntity(entity);
                            break;
                        case CHANGE:
                        case MOVE:
                            refreshEntityAndParent(entity);
                            break;
                        case RENAME:
                        case CONTENT_UPDATE:
                            refreshEntity(entity);
                            break;
                        case DELETE:
                            removeEntity(entity);
                            break;
                        default:
                    }
                }
            }).thenAlways(new Promise.A() {
                @Override
                public void call() {
                    lock.release();
                }
            }).then(new Promise.F<Void>() {
                @Override
                public void call(Void value) {

                }
            }, new Promise.R() {
                @Override
                public void call(Throwable reason) {
                    // Authentication and offline failures are not logged; since the permit is
                    // already back, the next run simply tries again.
                    if(!(reason instanceof AuthenticationException)
                            && !(reason instanceof TransportOfflineException)) {
                        Log.e(TAG, reason.getMessage(), reason);
                    }
                }
            });
        }
    }

    final void refreshEntityAndParent(Entity entity) {
        refreshEntity(entity);

        Optional<? extends Entity> parent = entity.parent();
        if(parent.isPresent()) {
            refreshEntity(parent.get());
        }
    }

    final void refreshEntity(Entity entity) {
        ResourceEventManager.publish(context, ConversionUtils.toData(entity), ResourceEventType.ACTION_REFRESH);
    }

    /**
     * A parentless entity that is not a BaseFile publishes nothing; a parentless file refreshes
     * its workspace instead.
     */
    final void createEntity(Entity entity) {
        Optional<? extends Entity> parent = entity.parent();

        if(parent.isPresent()) {
            refreshEntity(parent.get());
        } else if(BaseFile.class.isAssignableFrom(entity.entityType().typeClass())) {
            refreshEntity(((BaseFile)entity).workspace());
        }
    }

    /**
     * Only permissions also refresh their parent after the remove; other deleted entities leave
     * their parent untouched.
     */
    final void removeEntity(Entity entity) {
        ResourceEventManager.publish(context, ConversionUtils.toData(entity), ResourceEventType.ACTION_REMOVE);

        if(entity.entityType().equals(EntityType.PERMISSION) && entity.parent().isPresent()) {
            refreshEntity(entity.parent().get());
        }
    }

}
