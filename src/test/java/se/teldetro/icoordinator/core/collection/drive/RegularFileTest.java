package se.teldetro.icoordinator.core.collection.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static se.teldetro.icoordinator.core.StandInCore.failure;
import static se.teldetro.icoordinator.core.StandInCore.root;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.core.Session;
import se.teldetro.icoordinator.core.StandInCore;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.transport.file.TransferReceipt;
import se.teldetro.icoordinator.core.transport.http.HttpResponseException;
import se.teldetro.icoordinator.core.util.DateUtils;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;
import se.teldetro.icoordinator.stub.StandInState;

@RunWith(RobolectricTestRunner.class)
public class RegularFileTest {
    @Rule public StandInRule standIn = new StandInRule();
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Blocks until the upload completes and returns the file from its result. With forcing false,
     * the upload is conditional on the etag the given object holds.
     */
    private static RegularFile replace(RegularFile file, byte[] content, boolean forcing) {
        return file.contentUploaderFor(new ByteArrayInputStream(content), content.length)
                .isForcing(forcing).submit().unwrap().await().file().get();
    }

    /**
     * Waits for the download to finish before reading the target back from disk, so the returned
     * bytes are what actually landed in the file.
     */
    private static byte[] download(RegularFile file, File target) throws Exception {
        file.contentDownloader().target(target).submit().unwrap().await();
        return Files.readAllBytes(target.toPath());
    }

    @Test
    public void replaceContentMonolithicAndChunked() throws Exception {
        Workspace projects = StandInCore.projects(StandInCore.owner());
        RegularFile notes = root(projects, "notes.txt").toRegularFile();
        byte[] small = "new notes".getBytes(StandardCharsets.UTF_8);
        RegularFile replaced = replace(notes, small, false);
        // Downloads from the returned object, not the original, since only the returned one
        // reflects the new content.
        assertArrayEquals(small, download(replaced, folder.newFile()));

        // The old copy's etag is stale: refused unless forcing.
        Throwable refused = failure(notes.contentUploaderFor(new ByteArrayInputStream(small), small.length)
                .submit().unwrap());
        assertEquals(412, ((HttpResponseException) refused).httpResponse().code());

        byte[] large = new byte[300 * 1024];
        Arrays.fill(large, (byte) 'L');
        // The tail byte differs from the rest, so data written at a wrong offset near the end
        // shows up in the comparison.
        large[large.length - 1] = 'E';
        replace(notes, large, true);
        // Fetches the entry again through root, so the check covers what the server stored after
        // the forced replace.
        assertArrayEquals(large, download(root(projects, "notes.txt").toRegularFile(), folder.newFile()));
    }

    @Test
    public void contentDatesReadShortFractionsAndFormatOnManyThreads() throws Exception {
        final Calendar modified = DateUtils.parseIso8601("2016-01-02T10:20:30.5+01:00");
        // The single fractional digit ".5" has to be read as half a second, 500 ms, not as 5 ms.
        assertEquals(500, modified.get(Calendar.MILLISECOND));
        final long millis = modified.getTimeInMillis();

        // Uploads on two threads format their dates at once, each in its own zone.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        // The Calendar keeps its +01:00 zone, so the local hour 10 is expected. Formatting the raw
        // millis gives GMT, so the same instant reads as 09:20 with +0000.
        Future<Boolean> local = pool.submit(() -> formatsAlike(() -> DateUtils.formatIso8601(modified),
                "2016-01-02T10:20:30.500+0100"));
        Future<Boolean> gmt = pool.submit(() -> formatsAlike(() -> DateUtils.formatIso8601(millis),
                "2016-01-02T09:20:30.500+0000"));
        // Shutdown only stops new submissions; both tasks still run, and get() waits for them.
        pool.shutdown();
        assertTrue(local.get() && gmt.get());
    }

    private static boolean formatsAlike(Supplier<String> format, String expected) {
        // Stops at the first mismatch. The 5000 repetitions on each thread widen the window in
        // which one thread's formatting could disturb the other's.
        for (int i = 0; i < 5000; i++) if (!format.get().equals(expected)) return false;
        return true;
    }

    @Test
    public void chunkedUploadWaitsOutItsBackoffAndResumesAtTheServersOffset() throws Exception {
        Session session = StandInCore.owner();
        RegularFile notes = root(StandInCore.projects(session), "notes.txt").toRegularFile();
        byte[] large = new byte[300 * 1024];
        for (int i = 0; i < large.length; i++) {
            // The values repeat every 256 bytes, while the cut below is 1000 bytes, not a multiple
            // of 256. Bytes resent from a wrong offset would therefore mismatch.
            large[i] = (byte) i;
        }

        // The app goes offline once the upload is set up, so the first chunk fails and waits out a
        // backoff that the test holds. When it arrives, the server keeps all but its last 1000
        // bytes, as after a connection dropped mid-chunk, and answers with that offset.
        final ContextCore core = ContextCore.instance(RuntimeEnvironment.getApplication());
        final AtomicBoolean shortened = new AtomicBoolean();
        StandInState.filter(standIn.server, new Filter() {
            @Override
            public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The start-upload request still goes through, because setOffline runs before
                // chain.doFilter. Only later requests see the app offline.
                if (path.endsWith("/files/uploads")) {
                    core.setOffline(true);
                } else if (path.startsWith("/files/uploads/") && shortened.compareAndSet(false, true)) {
                    byte[] body = exchange.getRequestBody().readAllBytes();
                    // Scans back from the end for CRLF followed by "--", the start of the closing
                    // multipart delimiter. The file data ends just before it. This assumes the
                    // file part is the last part of the body.
                    int end = body.length - 4;
                    while (!(body[end] == '\r' && body[end + 1] == '\n' && body[end + 2] == '-' && body[end + 3] == '-')) {
                        end--;
                    }
                    // Drops the 1000 data bytes just before the delimiter and keeps the delimiter
                    // itself. For example, with end 250000 and a body of 250100 bytes, bytes 0 to
                    // 248999 and then 250000 to 250099 are kept, 249100 in all.
                    byte[] cut = new byte[body.length - 1000];
                    System.arraycopy(body, 0, cut, 0, end - 1000);
                    System.arraycopy(body, end, cut, end - 1000, body.length - end);
                    // A null output stream leaves the response stream unchanged.
                    exchange.setStreams(new ByteArrayInputStream(cut), null);
                }
                chain.doFilter(exchange);
            }

            @Override
            public String description() {
                return "offline after the upload starts, first chunk cut short";
            }
        });
        final List<Runnable> held = new CopyOnWriteArrayList<>();
        final CountDownLatch backoff = new CountDownLatch(1);
        PromiseUtils.setScheduler(new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
                held.add(command);
                backoff.countDown();
                return null;
            }
        });
        ExecutorService threads = Executors.newCachedThreadPool();
        try {
            // Runs on another thread because replace blocks until the upload ends, and the upload
            // cannot end until the test releases the held retry.
            Future<RegularFile> replaced = threads.submit(() -> replace(notes, large, true));
            assertTrue(backoff.await(15, TimeUnit.SECONDS));
            // During the backoff the session is free for other requests.
            assertTrue(threads.submit(session::isAuthenticated).get(5, TimeUnit.SECONDS));

            core.setOffline(false);
            // Runs the held retry by hand once the app is online again.
            held.get(0).run();
            assertArrayEquals(large, download(replaced.get(30, TimeUnit.SECONDS), folder.newFile()));
            // Exactly one backoff means the short first chunk was resumed from the server's
            // reported offset without another wait.
            assertEquals(1, held.size());
        } finally {
            // Runs even when an assertion fails, so the holding scheduler and any blocked thread
            // don't outlive this test.
            PromiseUtils.setScheduler(null);
            threads.shutdownNow();
        }
    }

    @Test
    public void deferredDownloadRunsFromTheQueue() throws Exception {
        Session session = StandInCore.owner();
        RegularFile data = root(StandInCore.projects(session), "data.xyz").toRegularFile();
        File target = folder.newFile();
        // defer() only queues the download; nothing is written to the target until the queue runs
        // it.
        data.contentDownloader().target(target).defer();

        // transferOne takes one queued transfer from the session's download client and runs it to
        // the end.
        TransferReceipt receipt = session.control().client().downloadClient().transferOne().unwrap().await();
        assertTrue(receipt.isTransferred());
        assertEquals("x=1;y=2;z=3\n", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void lockAndUnlock() {
        Workspace projects = StandInCore.projects(StandInCore.owner());
        RegularFile notes = root(projects, "notes.txt").toRegularFile();
        assertTrue(notes.locker().submit().await().lock().isPresent());
        // Reading the entry again through root shows that the lock was stored on the server.
        assertTrue(root(projects, "notes.txt").toRegularFile().lock().isPresent());

        // Unlocks through the same object that was used for locking; the fresh lookup after it
        // confirms the server cleared the lock.
        assertFalse(notes.unlocker().submit().await().lock().isPresent());
        assertFalse(root(projects, "notes.txt").toRegularFile().lock().isPresent());
    }

    @Test
    public void sharedLinkCreateResolveAndRemove() {
        Workspace projects = StandInCore.projects(StandInCore.owner());
        SharedLink link = root(projects, "notes.txt").sharedLinks().creator().accessType("public").submit().await();
        assertEquals("notes.txt", link.resource().await().name());

        root(projects, "notes.txt").sharedLink().get().delete().await();
        assertFalse(root(projects, "notes.txt").sharedLink().isPresent());
        // The old link object still holds its token, and resolving it after deletion gives 404.
        assertEquals(404, ((HttpResponseException) failure(link.resource())).httpResponse().code());
    }
}
