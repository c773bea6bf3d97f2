package se.teldetro.icoordinator.core.collection.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static se.teldetro.icoordinator.core.StandInCore.failure;
import static se.teldetro.icoordinator.core.StandInCore.root;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.core.Session;
import se.teldetro.icoordinator.core.StandInCore;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.transport.file.TransferReceipt;
import se.teldetro.icoordinator.core.transport.http.HttpResponseException;
import se.teldetro.icoordinator.core.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class RegularFileTest {
    @Rule public StandInRule standIn = new StandInRule();
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static RegularFile replace(RegularFile file, byte[] content, boolean forcing) {
        return file.contentUploaderFor(new ByteArrayInputStream(content), content.length)
                .isForcing(forcing).submit().unwrap().await().file().get();
    }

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
        assertArrayEquals(small, download(replaced, folder.newFile()));

        // The old copy's etag is stale: refused unless forcing.
        Throwable refused = failure(notes.contentUploaderFor(new ByteArrayInputStream(small), small.length)
                .submit().unwrap());
        assertEquals(412, ((HttpResponseException) refused).httpResponse().code());

        byte[] large = new byte[300 * 1024];
        Arrays.fill(large, (byte) 'L');
        large[large.length - 1] = 'E';
        replace(notes, large, true);
        assertArrayEquals(large, download(root(projects, "notes.txt").toRegularFile(), folder.newFile()));
    }

    @Test
    public void contentDatesReadShortFractionsAndFormatOnManyThreads() throws Exception {
        final Calendar modified = DateUtils.parseIso8601("2016-01-02T10:20:30.5+01:00");
        assertEquals(500, modified.get(Calendar.MILLISECOND));
        final long millis = modified.getTimeInMillis();

        // Uploads on two threads format their dates at once, each in its own zone.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        Future<Boolean> local = pool.submit(() -> formatsAlike(() -> DateUtils.formatIso8601(modified),
                "2016-01-02T10:20:30.500+0100"));
        Future<Boolean> gmt = pool.submit(() -> formatsAlike(() -> DateUtils.formatIso8601(millis),
                "2016-01-02T09:20:30.500+0000"));
        pool.shutdown();
        assertTrue(local.get() && gmt.get());
    }

    private static boolean formatsAlike(Supplier<String> format, String expected) {
        for (int i = 0; i < 5000; i++) if (!format.get().equals(expected)) return false;
        return true;
    }

    @Test
    public void deferredDownloadRunsFromTheQueue() throws Exception {
        Session session = StandInCore.owner();
        RegularFile data = root(StandInCore.projects(session), "data.xyz").toRegularFile();
        File target = folder.newFile();
        data.contentDownloader().target(target).defer();

        TransferReceipt receipt = session.control().client().downloadClient().transferOne().unwrap().await();
        assertTrue(receipt.isTransferred());
        assertEquals("x=1;y=2;z=3\n", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void lockAndUnlock() {
        Workspace projects = StandInCore.projects(StandInCore.owner());
        RegularFile notes = root(projects, "notes.txt").toRegularFile();
        assertTrue(notes.locker().submit().await().lock().isPresent());
        assertTrue(root(projects, "notes.txt").toRegularFile().lock().isPresent());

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
        assertEquals(404, ((HttpResponseException) failure(link.resource())).httpResponse().code());
    }
}
