/*
 * A JUnit rule that wraps each test. before() clears the app singletons and then starts the
 * server, and after() stops the server and clears them again, so each test builds fresh app state.
 * The private static fields are reached through reflection. signIn and waitUntil give tests a way
 * to authenticate and to wait for work that lands on the main looper.
 */
package se.teldetro.icoordinator.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.model.internal.ContextInternal;
import se.teldetro.icoordinator.android.model.secure.application.drive.DriveFileManager;
import se.teldetro.icoordinator.android.util.broadcast.NetworkEventManager;
import se.teldetro.icoordinator.android.view.util.dialog.DialogInfo;
import se.teldetro.icoordinator.android.worker.ContextWorker;
import se.teldetro.icoordinator.core.transport.auth.util.UsernamePassword;
import se.teldetro.icoordinator.stub.StandInServer;

/**
 * Starts the stand-in server on the port of app_url_api for each test, and clears the app's
 * process-wide singletons, which Robolectric keeps from one test to the next.
 */
public class StandInRule extends ExternalResource {
    /**
     * Credential pairs the tests sign in with through signIn.
     */
    public static final String OWNER = "owner@example.com";
    public static final String OWNER_PASSWORD = "owner-pass";
    public static final String NEWBIE = "newbie@example.com";
    public static final String NEWBIE_PASSWORD = "newbie-pass";

    public StandInServer server;

    @Override
    protected void before() throws Exception {
        // Clearing first also drops anything left by an earlier test that failed before its own
        // after() ran.
        clearSingletons();
        server = StandInServer.start(8680);
    }

    @Override
    protected void after() {
        server.stop();
        try {
            clearSingletons();
        } catch (Exception e) {
            // after() cannot declare checked exceptions, so reflection failures are wrapped.
            throw new IllegalStateException(e);
        }
    }

    /** Signs in through the app's own session, as the login screen does. */
    public static void signIn(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        // await blocks the test thread until the sign-in promise settles.
        ContextCore.instance(context).session()
                .authenticate(new UsernamePassword(email, password)).await();
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    public static void waitUntil(BooleanSupplier condition) {
        // Deadline of 15 seconds from now, checked after each round.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks posted so far before the condition is checked. The 20 ms sleep below
            // gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void clearSingletons() throws Exception {
        // Static field, so the owner is null; null means no worker was created in this test.
        Object worker = get(ContextWorker.class, null, "instance");
        if (worker != null) {
            // The scheduler is stopped with shutdownNow so its threads do not keep running against
            // the next test's state.
            Object local = get(worker.getClass(), worker, "workerLocal");
            ((ExecutorService) get(local.getClass(), local, "scheduler")).shutdownNow();
        }
        Object core = get(ContextCore.class, null, "instance");
        // The old core's network listener is unregistered, so it stops receiving broadcasts once
        // its instance is dropped.
        if (core != null) {
            ((NetworkEventManager) get(ContextCore.class, core, "network")).unregister();
        }
        // Each listed class must declare a static field named instance, or getDeclaredField throws
        // NoSuchFieldException.
        for (Class<?> type : new Class<?>[] {ContextWorker.class, ContextCore.class, ContextApp.class,
                ContextInternal.class, DriveFileManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ((AtomicReference<?>) get(DialogInfo.class, null, "visibleDialog")).set(null);
        // FileProvider keeps the paths under the data directory of the first test that used it.
        ((java.util.Map<?, ?>) get(FileProvider.class, null, "sCache")).clear();
    }

    /**
     * Reads a field whatever its access; pass a null owner for static fields.
     */
    private static Object get(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
