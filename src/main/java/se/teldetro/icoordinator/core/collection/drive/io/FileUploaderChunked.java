package se.teldetro.icoordinator.core.collection.drive.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.internal.Unwrapper;
import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.RequestBodyForm;
import se.teldetro.icoordinator.core.transport.RequestBodyObject;
import se.teldetro.icoordinator.core.transport.RequestBodyStream;
import se.teldetro.icoordinator.core.util.DateUtils;
import se.teldetro.icoordinator.core.util.IOUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Progress;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;

/**
 * Sends a body as a series of POSTs to one upload id. Each chunk is resized from the timing of the
 * last one, and IO failures are retried with a growing backoff. Instances keep per-upload state in
 * their fields, so each upload needs its own instance.
 */
class FileUploaderChunked
{
    //Set this to assume a value less than or equal to the minimum actual chunk size
    private static final long CHUNK_SIZE_MIN = 256L;

    //A value greater than any current actual chunk size
    private static final long CHUNK_SIZE_MAX = 1_024L * 1_024L * 10L;

    //The initial chunk size to use. If too large, the connection could drop before even one chunk is transferred.
    private static final long CHUNK_SIZE_START = 1_024L * 256L;

    //The desired upload time for a chunk to take, used for dynamic chunk sizing
    private static final long CHUNK_TARGET_UPLOAD_TIME_MS = 10_000;


    /** The size of the file chunks (in bytes) to upload. Note that a chunk can be smaller than this. */
    @SuppressWarnings("FieldCanBeLocal")
    final AtomicLong chunkSize = new AtomicLong(CHUNK_SIZE_START);

    /** The number of bytes uploaded for this file*/
    final AtomicLong bytesUploaded = new AtomicLong(0L);

    /** The total number of bytes to upload for this file*/
    final AtomicLong bytesTotal = new AtomicLong(-1L);

    /** Retries left for this file */
    final AtomicLong ttl = new AtomicLong(20L);

    /** Initial backoff time (in ms) between retries */
    final AtomicLong backoffMs = new AtomicLong(100L);

    /** Flag that is true if this chunked transfer is aborting or has aborted */
    final AtomicBoolean isAborting = new AtomicBoolean(false);

    final AtomicReference<BufferedInputStream> buffer = new AtomicReference<>();

    private final Workspace workspace;

    public FileUploaderChunked(Workspace workspace) {
        this.workspace = workspace;
    }


    public Progress<FileTransferReceipt, String> upload(final FileUpload upload)
    {
        // Starts as a fulfilled placeholder, so abort() still has something to lift before
        // initialization has begun.
        final AtomicReference<Promise<UploadToken>> atomicInit = new AtomicReference<>(PromiseUtils.fulfillWith(null));

        return new Progress<>(new Progress.Task<FileTransferReceipt, String>() {
            @Override
            public void call(final Progress.S<FileTransferReceipt> s, final Progress.P p, final Promise.F<String> f, final Promise.R r) {
                bytesTotal.set(upload.body().contentLength());
                buffer.set(new BufferedInputStream(upload.body().stream()));

                // Sent on start with no file yet. The caller receives only the upload id at the
                // end.
                s.call(new FileTransferReceipt.Builder().id(upload.id()).parentId(upload.parentId()).tags(upload.tags()).build());

                Promise<UploadToken> promise = initialize(upload);
                atomicInit.set(promise);
                promise.then(new Promise.Then<UploadToken, String>() {
                    @Override
                    public void onFulfill(UploadToken token, final Promise.F<String> f, final Promise.R r) {
                        uploadChunks(upload, token, p).then(f, new Promise.R() {
                            @Override
                            public void call(Throwable throwable) {
                                // Failures that arrive after abort was requested are not passed
                                // on.
                                if (!isAborting.get())
                                    r.call(throwable);
                            }
                        });
                    }
                }).thenAlways(new Promise.A() {
                    @Override
                    public void call() {
                        // Runs on both success and failure, so the stream opened above is closed
                        // once the chain settles.
                        try {
                            buffer.get().close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).then(f, r);
            }

            @Override
            public void abort() {
                isAborting.set(true);
                // Only initialization is lifted here. The chunk loop stops when it sees isAborting
                // before sending the next chunk.
                atomicInit.get().lift();
            }
        });
    }

    final Promise<UploadToken> initialize(FileUpload upload)
    {
        return workspace
                .client()
                .transport()
                .enqueue(new Request.Builder()
                         .url(workspace.uri() + "/files/uploads")
                         .post(RequestBodyObject.of(new InitRequest(upload.parentId(), upload.body().contentLength()), InitRequest.class))
                         .build())
                .then(Unwrapper.unwrapResponseAs(UploadToken.class));
    }

    final Promise<String> uploadChunks(final FileUpload upload, final UploadToken token, final Progress.P p)
    {
        final long mark = System.currentTimeMillis();

        // An empty body, or one with all bytes sent, finishes with the upload id. This check comes
        // before the abort check.
        if (bytesUploaded.get() >= bytesTotal.get()) {
            return PromiseUtils.fulfillWith(token.id());
        }
        else if (isAborting.get()) {
            return PromiseUtils.rejectWith(new RuntimeException("Upload aborted."));
        }
        else {
            p.call(bytesUploaded.get(), bytesTotal.get());

            // The last chunk shrinks to the remainder. For example, with 100000 bytes left and a
            // 262144-byte chunk size, 100000 bytes are sent.
            chunkSize.set(Math.min(chunkSize.get(), bytesTotal.get() - bytesUploaded.get()));
            // The mark covers a whole chunk, so reset() can rewind to the chunk's first byte for a
            // resend.
            buffer.get().mark(chunkSize.intValue());

            return workspace
                    .client()
                    .transport()
                    .enqueue(new Request.Builder()
                             .url("/files/uploads/" + token.id())
                             .post(new RequestBodyForm.Builder()
                                   .addPart("offset", "" + token.offset())
                                   .addPart("file", "chunk-" + token.id() + "-" + token.offset(), RequestBodyStream.of(IOUtils.limit(buffer.get(), chunkSize.intValue()), chunkSize.get()))
                                   .build())
                             .build())
                    .then(Unwrapper.<UploadToken>unwrapResponseAs(UploadToken.class))
                    .then(new Promise.Then<UploadToken, String>() {
                        @Override
                        public void onFulfill(final UploadToken t, final Promise.F<String> f, final Promise.R r) throws IOException {
                            final long uploaded = bytesUploaded.addAndGet(chunkSize.get());
                            final long offset = t.offset();

                            // If the remote offset is behind the local count by less than one
                            // chunk, the stream rewinds to the mark and skips to the remote
                            // offset, and the local count follows it. Any other mismatch ends the
                            // upload.
                            if (uploaded != offset) {
                                final long diff = uploaded - offset;
                                if (diff > 0 && diff < chunkSize.get()) {
                                    buffer.get().reset();
                                    buffer.get().skip(chunkSize.get() - diff);
                                    bytesUploaded.set(offset);
                                }
                                else {
                                    r.call(new IOException("Remote file offset (" + offset + ") != local file offset (" + uploaded + ")."));
                                    return;
                                }
                            }

                            // Each accepted chunk adds one retry back.
                            ttl.incrementAndGet();

                            final long dt = System.currentTimeMillis() - mark;
                            // The division is integral. At 2500 ms, 10000/2500 = 4 and 4^0.67 ≈
                            // 2.53, so a 262144-byte chunk grows to about 663000. Any chunk slower
                            // than 10 s gives 0 and falls to CHUNK_SIZE_MIN. A round trip under
                            // 1 ms counts as 1 ms.
                            final long nextChunkSize = (long) (Math.pow(CHUNK_TARGET_UPLOAD_TIME_MS / Math.max(1, dt), 0.67) * chunkSize.get());

                            // Clamped to the range 256 bytes to 10 MiB.
                            chunkSize.set(Math.max(CHUNK_SIZE_MIN, Math.min(CHUNK_SIZE_MAX, nextChunkSize)));

                            uploadChunks(upload, t, p).then(f, r);
                        }

                        @Override
                        public void onReject(Throwable throwable, Promise.F<String> f, final Promise.R r) {
                            if (throwable instanceof IOException && !isAborting.get() && ttl.decrementAndGet() > 0) {
                                try {
                                    // Rewinds to the chunk's mark so the failed chunk is sent
                                    // again from its start.
                                    buffer.get().reset();
                                } catch (IOException e) {
                                    r.call(new RuntimeException("Failed to re-send chunk.", e));
                                    return;
                                }

                                // After a failure the size drops back to the start size rather
                                // than the last tuned one.
                                chunkSize.set(CHUNK_SIZE_START);

                                final long now = System.currentTimeMillis();
                                final long exp = token.expiresAt().getTimeInMillis();

                                // Keeps the backoff from running past the token expiry. It becomes
                                // the time left minus 5 s, or 100 ms if that is not positive.
                                if (backoffMs.get() + now > exp) {
                                    final long d = exp - now - 5_000;
                                    backoffMs.set(d <= 0? 100L: d); //Support being negative or close to 0
                                }

                                // The current backoff is used, and 1.5 times it is stored for the
                                // next retry: 100, 150, 225 ms. The retry starts only once the
                                // backoff has passed.
                                PromiseUtils.fulfillAfter(backoffMs.getAndSet((long) (backoffMs.get() * 1.5)), TimeUnit.MILLISECONDS)
                                            .then(new Promise.Then<Void, String>() {
                                                @Override
                                                public void onFulfill(Void ignored, Promise.F<String> f, Promise.R r) {
                                                    uploadChunks(upload, token, p).then(f, r);
                                                }
                                            })
                                            .then(f, r);
                            }
                            else {
                                r.call(throwable);
                            }
                        }
                    });
        }
    }

    //The token received when requesting to start an upload. It expires
    class UploadToken {
        //The ID of a given upload operation
        private final String id;

        //The current upload offset, indicating how many bytes of the file has already been uploaded from this client
        private final long offset;

        //The time at which this upload operation expires
        private final String expiresAt;

        UploadToken(final String id, final long offset, final String expiresAt) {
            this.id = id;
            this.offset = offset;
            this.expiresAt = expiresAt;
        }

        public String id() {
            return id;
        }

        public long offset() {
            return offset;
        }

        /**
         * Parsed from the ISO 8601 text on every call.
         */
        public Calendar expiresAt() {
            return DateUtils.parseIso8601(expiresAt);
        }
    }

    class InitRequest {
        private final Long parentId;
        private final Long size;

        InitRequest(Optional<Long> parentId, Long size) {
            // An absent parent is sent as null.
            this.parentId = parentId.orElse(null);
            this.size = size;
        }
    }
}
