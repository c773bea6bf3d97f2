/*
 * Uploads a whole body in one submit call and wraps it in a Progress: a start receipt goes out
 * first, byte progress is forwarded while the body streams, and the final receipt adds the
 * resulting RegularFile. Abort lifts the submit promise.
 */
package se.teldetro.icoordinator.core.collection.drive.io;

import java.util.concurrent.atomic.AtomicReference;

import se.teldetro.icoordinator.core.collection.drive.RegularFile;
import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.RequestBodyStream;
import se.teldetro.icoordinator.core.util.async.Progress;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;

@SuppressWarnings("WeakerAccess")
class FileUploaderMonolithic
{
    public Progress<FileTransferReceipt, FileTransferReceipt> upload(final FileUpload upload)
    {
        // Starts as a fulfilled placeholder so abort() has a promise to lift before submit has
        // been called.
        final AtomicReference<Promise<RegularFile>> atomicSubmit = new AtomicReference<>(PromiseUtils.fulfillWith(null));

        return new Progress<>(new Progress.Task<FileTransferReceipt, FileTransferReceipt>() {
            @Override
            public void call(final Progress.S<FileTransferReceipt> s, final Progress.P p, final Promise.F<FileTransferReceipt> f, final Promise.R r) {
                s.call(new FileTransferReceipt.Builder().id(upload.id()).parentId(upload.parentId()).tags(upload.tags()).build());

                // Only progress is forwarded; a failure reaches the caller through the promise's
                // rejection handler r rather than through onFail.
                Request.Listener listener = new Request.Listener() {
                    @Override
                    public void onStart() { }

                    @Override
                    public void onProgress(long bytes, long contentLength) {
                        p.call(bytes, contentLength);
                    }

                    @Override
                    public void onComplete() { }

                    @Override
                    public void onFail(Throwable t) { }
                };

                // The body's stream is sent as one request sized by its declared content length.
                Promise<RegularFile> promise = upload.submit(RequestBodyStream.of(upload.body().stream(), upload.body().contentLength()), listener);
                atomicSubmit.set(promise);
                promise.then(new Promise.F<RegularFile>() {
                        @Override
                        public void call(RegularFile file) throws Exception {
                            // Repeats the start receipt's id, parentId and tags and adds the
                            // uploaded file.
                            f.call(new FileTransferReceipt.Builder().id(upload.id()).parentId(upload.parentId()).tags(upload.tags()).file(file).build());
                        }
                    }, r);
            }

            @Override
            public void abort() {
                atomicSubmit.get().lift();
            }
        });
    }
}
