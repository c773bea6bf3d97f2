/*
 * Chooses between a single-request upload and a chunked upload by the body's content length, and
 * returns a Progress for the path it picks. The chunked path first streams the bytes through a
 * fresh FileUploaderChunked, which yields an upload ID, then passes that ID to upload.submit to
 * obtain the RegularFile. The chunked task's abort() lifts the two promises it currently holds.
 */
package se.teldetro.icoordinator.core.collection.drive.io;

import java.util.concurrent.atomic.AtomicReference;

import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.drive.RegularFile;
import se.teldetro.icoordinator.core.util.async.Progress;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;

class FileUploader
{
    //The threshold, in bytes, that separates monolithic BLOB uploads from chunked uploads
    //A value of 0 means that only chunked uploads will be performed
    //A higher value means that chunked uploads are not desired
    private static final long CHUNKED_UPLOAD_SIZE_THRESHOLD = 1024 * 256;

    final Workspace workspace;

    public FileUploader(Workspace workspace)
    {
        this.workspace = workspace;
    }

    public Progress<FileTransferReceipt, FileTransferReceipt> submit(final FileUpload upload)
    {
        // Only a length strictly below the threshold goes monolithic: with the 262144-byte
        // threshold, 262143 bytes is sent in one request and 262144 bytes is chunked.
        return upload.body().contentLength() < CHUNKED_UPLOAD_SIZE_THRESHOLD
               ? uploadMonolithic(upload)
               : uploadChunked(upload);
    }

    private Progress<FileTransferReceipt, FileTransferReceipt> uploadMonolithic(final FileUpload upload)
    {
        return new FileUploaderMonolithic().upload(upload);
    }

    private Progress<FileTransferReceipt, FileTransferReceipt> uploadChunked(final FileUpload upload)
    {
        // Both references start as already-fulfilled placeholders, so abort() has a non-null
        // promise to lift even if it runs before call() or before the submit step stores the real
        // ones.
        final AtomicReference<Promise<String>> atomicUpload = new AtomicReference<>(PromiseUtils.fulfillWith(null));
        final AtomicReference<Promise<RegularFile>> atomicSubmit = new AtomicReference<>(PromiseUtils.fulfillWith(null));

        Progress.Task<FileTransferReceipt, FileTransferReceipt> task = new Progress.Task<FileTransferReceipt, FileTransferReceipt>() {
            @Override
            public void call(final Progress.S<FileTransferReceipt> s, Progress.P p, final Promise.F<FileTransferReceipt> f, final Promise.R r) {
                // A new chunked uploader per task, so its chunk size, byte counters and retry
                // count start fresh.
                final FileUploaderChunked uploader = new FileUploaderChunked(workspace);
                // Start and progress events from the chunk transfer go straight to this task's s
                // and p, and the unwrapped promise yields the upload ID.
                Promise<String> promise = uploader.upload(upload).onStart(s).onProgress(p).unwrap();
                atomicUpload.set(promise);
                promise.then(new Promise.F<String>() {
                    @Override
                    public void call(String uploadId) {
                        Promise<RegularFile> submitted = upload.submit(uploadId);
                        atomicSubmit.set(submitted);

                        submitted.then(new Promise.F<RegularFile>() {
                            @Override
                            public void call(RegularFile file) throws Exception {
                                // This final receipt carries only the file and tags, unlike the
                                // start receipt the chunked uploader sends, which has id, parentId
                                // and tags.
                                f.call(new FileTransferReceipt.Builder().file(file).tags(upload.tags()).build());
                            }
                        }, r);
                    }
                }, r);
            }

            @Override
            public void abort() {
                atomicUpload.get().lift();
                atomicSubmit.get().lift();
            }
        };

        return new Progress<>(task);
    }
}
