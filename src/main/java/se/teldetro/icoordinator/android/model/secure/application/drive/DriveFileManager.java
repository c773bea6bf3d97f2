package se.teldetro.icoordinator.android.model.secure.application.drive;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import se.teldetro.icoordinator.core.collection.drive.RegularFile;
import se.teldetro.icoordinator.core.util.IOUtils;

public class DriveFileManager {

    private static DriveFileManager instance;

    private final Context context;

    private DriveFileManager(Context context) {
        this.context = context;
    }

    /**
     * Only the context passed on the first call is kept; context arguments on later calls are
     * ignored.
     */
    public static synchronized DriveFileManager instance(Context context) {
        if (instance == null) {
            instance = new DriveFileManager(context);
        }
        return instance;
    }

    /**
     * Creates the file backing its {@link RegularFile}, empty if it did not exist before.
     *
     * @param file The regular file holding the metadata for the controlled {@link File}.
     * @return The {@link File} controlled by this instance.
     * @throws IOException If the requested file could not be created on the file system.
     */
    public File createFileFor(RegularFile file) throws IOException {
        File driveFile = this.toFile(file);
        // The name comes from the regular file and may contain path segments such as "..", so the
        // canonical path must stay under the drive directory before anything is created.
        if (!this.isInsideDriveDir(driveFile)) {
            throw new IOException("Invalid file name: " + file.name());
        }
        // The drive directory may not exist yet. createNewFile leaves an existing file and its
        // contents untouched.
        driveFile.getParentFile().mkdirs();
        driveFile.createNewFile();
        return driveFile;
    }

    /**
     * Resolves the location in the controlled directory where the file backing the regular file
     * is stored.
     *
     * @param file The link to create a file for.
     * @return A File pointing to that location; it does not need to exist.
     */
    private File toFile(RegularFile file) {
        return new File(this.getDriveDir(), this.resolveFilename(file));
    }

    /**
     * Retrieve the directory that all files are saved to.
     * Guaranteed to not return {@code null}.
     */
    private File getDriveDir() {
        return new File(this.context.getFilesDir(), "drive");
    }

    private boolean isInsideDriveDir(File candidate) throws IOException {
        // The trailing separator makes a sibling such as "drive2" fail the prefix test. The drive
        // directory itself also fails, since its path lacks the separator.
        String base = this.getDriveDir().getCanonicalPath() + File.separator;
        return candidate.getCanonicalPath().startsWith(base);
    }

    private String resolveFilename(RegularFile file) {
        // Example: label "file", id 42 and name "a.txt" give "file_42_a.txt".
        return file.entityType().label() + "_" + file.id() + "_" + file.name();
    }

    /**
     * Create a randomly-named file in the controlled location with contents supplied by
     * parameter.
     *
     * @param stream An already opened stream supplying contents for the file.
     * @return A link pointing to the newly created file.
     * @throws IOException If the file could not be created or some problem occurred when writing
     *                     it.
     */
    public File toFile(InputStream stream) throws IOException {
        // The random UUID name keeps these files apart from the label_id_name files.
        File file = new File(this.getDriveDir(), UUID.randomUUID().toString());
        file.getParentFile().mkdirs();
        IOUtils.copy(stream, file);
        return file;
    }

    /**
     * Remove the file that backs this regular file.
     *
     * @param file The file that should be removed from disk.
     */
    public void removeFileFor(RegularFile file) {
        File driveFile = this.toFile(file);
        try {
            // The same containment check as createFileFor, so nothing outside the drive directory
            // is deleted.
            if (this.isInsideDriveDir(driveFile)) {
                driveFile.delete();
            }
        } catch (IOException ignored) {
            // The file location could not be resolved; nothing is removed.
        }
    }

    /**
     * Remove all files that are stored with this instance.
     */
    public void removeAllFiles() {
        File[] files = this.getDriveDir().listFiles();
        // The directory does not exist until a first file was stored
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only direct children are deleted. A subdirectory that still holds files stays, since
            // File.delete removes only empty directories.
            file.delete();
        }
    }
}
