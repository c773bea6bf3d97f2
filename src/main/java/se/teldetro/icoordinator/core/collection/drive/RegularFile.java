/*
 * Represents a stored file and hands out short-lived request builders that act on it through the
 * file's client. Each builder is an inner class bound to the enclosing file and reads that file's
 * id, URI, etag, parent and workspace when its submit runs. Locker and Unlocker send update
 * requests against the file's own token and resolve to a RegularFile read from the response.
 * Copier posts to the file's URI plus "/copy". ContentDownloader streams the /content endpoint
 * into a local target with progress reports and cooperative abort. ContentUploader passes a stream
 * and its length to FileUpload.Update, keyed by the file's id and parent.
 */
package se.teldetro.icoordinator.core.collection.drive;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import se.teldetro.icoordinator.core.collection.drive.io.FileTransferReceipt;
import se.teldetro.icoordinator.core.collection.drive.io.FileUpload;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.transport.CacheControl;
import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.transport.ResponseBody;
import se.teldetro.icoordinator.core.util.DateUtils;
import se.teldetro.icoordinator.core.util.IOUtils;
import se.teldetro.icoordinator.core.util.ObjectUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.StringUtils;
import se.teldetro.icoordinator.core.util.async.Progress;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.StringArrayMap;

/**
 * Model representing a file.
 */
public class RegularFile extends BaseFile {
    
    /**
     * Within this class, these deprecated tag keys are attached only by the deprecated defer()
     * download path.
     */
    @Deprecated
    public static final String TAG_ENTITY_ID = "entity:id";

    @Deprecated
    public static final String TAG_ENTITY_TYPE = "entity:type";

    @Deprecated
    public static final String TAG_ENTITY_NAME = "entity:name";

    @Deprecated
    public static final String TAG_ENTITY_WORKSPACE_ID = "entity:workspace_id";

    @Deprecated
    public static final String TAG_ENTITY_PARENT_ID = "entity:parent_id";

    @Deprecated
    public static final String TAG_ENTITY_PARENT_TYPE = "entity:parent_type";

    @Deprecated
    public static final String TAG_FILE_ETAG = "file:etag";
    
    public RegularFile() {
        super();
    }

    /**
     * Package-private, so only code in this package can turn a BaseFile into a RegularFile; the
     * state handling is left to BaseFile's constructor.
     */
    RegularFile( BaseFile base ) {
        super( base );
    }

    /**
     * The lock field may be null, so it is wrapped and callers test for presence instead of
     * checking for null.
     */
    public Optional<Lock> lock() {
        return Optional.ofNullable(lock);
    }

    public FileVersion version() {
        return version;
    }
    
    public long size() {
        return size;
    }
    
    /**
     * The timestamp is kept as an ISO 8601 string and parsed on every call; nothing here caches
     * the parsed result.
     */
    public Calendar contentCreatedAt() {
    	return DateUtils.parseIso8601( contentCreatedAt );
    }

    public Calendar contentModifiedAt() {
        return DateUtils.parseIso8601( contentModifiedAt );
    }

    public Locker locker() {
        return new Locker();
    }

    public Unlocker unlocker() {
        return new Unlocker();
    }

    public Copier copier() {
        return new Copier();
    }

    public ContentDownloader contentDownloader() {
        return new ContentDownloader();
    }

    /**
     * If the file can't be opened, FileNotFoundException is thrown before any uploader exists; the
     * length is read from File.length() at this moment, not at submit.
     */
    public ContentUploader contentUploaderFor( File file ) throws FileNotFoundException {
        return contentUploaderFor( new FileInputStream( file ), file.length() );
    }

    /**
     * A null stream is rejected at once, but the length is passed through unchecked.
     */
    public ContentUploader contentUploaderFor( InputStream stream, long length ) {
        return new ContentUploader(ObjectUtils.requireNonNull(stream), length);
    }

    /**
     * Provides means to lock a {@link RegularFile}.
     *
     * @see RegularFile
     */
    public class Locker {

        /**
         * Stays null unless expiresAt is called and is handed to Lock.Wrapper as is.
         */
        private Calendar expiresAt;

        Locker() {
        }

        public Locker expiresAt( Calendar expiresAt ) {
            this.expiresAt = expiresAt;
            return this;
        }

        /**
         * Sends the lock wrapper as the body of an update addressed by this file's token;
         * allowRetries lets the request be resent, and the result is decoded as a RegularFile.
         */
        public Promise<RegularFile> submit() {
            return RegularFile.this.client().updateOneAs(
                    new EntityRequest.UpdateOne.Builder()
                            .token( RegularFile.this )
                            .allowRetries()
                            .body( new Lock.Wrapper( expiresAt ), Lock.Wrapper.class )
                            .build(),
                    RegularFile.class );
        }

    }

    /**
     * Provides means to unlock a {@link RegularFile}.
     *
     * @see RegularFile
     */
    public class Unlocker {

        Unlocker() {
        }

        /**
         * The same update as Locker.submit, but the body is an empty lock wrapper.
         */
        public Promise<RegularFile> submit() {
            return RegularFile.this.client().updateOneAs(
                    new EntityRequest.UpdateOne.Builder()
                            .token( RegularFile.this )
                            .allowRetries()
                            .body( new Lock.EmptyWrapper(), Lock.EmptyWrapper.class )
                            .build(),
                    RegularFile.class );
        }

    }

    /**
     * Builds a request for copying a regular file, and then performs it.
     */
    public class Copier extends BaseFile.Builder<Copier, RegularFile> {

        Copier() {
        }

        /**
         * Returns this so the chained setters inherited from BaseFile.Builder keep the Copier
         * type.
         */
        @Override
        protected Copier self() {
            return this;
        }

        @Override
        public Promise<RegularFile> submit() {
            // The builder itself is the request body, so only the fields set through
            // BaseFile.Builder go into the copy; unlike RegularFolder.copier(), nothing is preset
            // here.
            return RegularFile.this.client().addOneAs(
                    new EntityRequest.AddOne.Builder()
                            .collectionUri( RegularFile.this.uri() + "/copy" )
                            .allowRetries()
                            .body( Copier.this, Copier.class )
                            .build(),
                    RegularFile.class );
        }
        
    }

    /**
     * Downloads the binary content of a regular file by invoking the /content endpoint.
     */
    public class ContentDownloader {

        private final StringArrayMap.Builder tags;
        
        /**
         * Package-private and unchecked until buildRequest, which throws if it is still null.
         */
        File target;
        
        /**
         * When null, no "version" header is sent.
         */
        private Long etag;
        
        ContentDownloader() {
            this.tags = new StringArrayMap.Builder();
            this.target = null;
            this.etag = null;
        }

        public ContentDownloader target( File target ) {
            this.target = target;
            return this;
        }

        public ContentDownloader tag( String name, String value ) {
            tags.set( name, value );
            return this;
        }

        public ContentDownloader version( Long etag ) {
            this.etag = etag;
            return this;
        }

        /**
         * The task first reports the target, then sends the GET. On response, it streams the body
         * into the target and reports progress after each chunk, then fulfills with the target.
         * Because buildRequest runs inside call, a missing target makes it throw from there.
         */
        public Progress<File, File> submit() {
            return new Progress<File, File>( new Progress.Task<File, File>() {
                // Each submit gets its own flag, shared by abort() and the copy listener; it is
                // atomic because abort can be called from a different thread than the copy.
                final AtomicBoolean isAborting = new AtomicBoolean( false );

                @Override
                public void call( final Progress.S<File> callback, final Progress.P progress, final Promise.F<File> fulfill, final Promise.R reject ) {

                    // Signal that we've started
                    callback.call( target );

                    // The first then writes the file and settles its own promise; the chained
                    // then(fulfill, reject) forwards that result, or any transport or IO failure,
                    // to this task.
                    RegularFile.this.client().transport().enqueue( buildRequest().build() )
                            .then( new Promise.Then<Response, File>() {
                                @Override
                                public void onFulfill( Response response, Promise.F<File> fulfill, Promise.R reject ) throws Exception {
                                    // Used only as a floor for the total passed to progress.
                                    final long contentLength = StringUtils.parseLong( response.header( "Content-Length" ) );
                                    
                                    final Optional<ResponseBody> responseBody = response.body();
                                    // A response with no body still goes through the copy, so the
                                    // target is created or truncated to an empty file.
                                    final InputStream stream = responseBody.isPresent() ?
                                            responseBody.get().toStream() :
                                            new ByteArrayInputStream( new byte[] {  } );
                                    try {
                                        // FileOutputStream creates or truncates the target; if it
                                        // fails, the outer finally still closes the response
                                        // stream.
                                        final OutputStream output = new FileOutputStream( target );
                                        try {
                                            IOUtils.copy( stream, output, new IOUtils.Listener() {
                                                @Override
                                                public void call( long transferredSize, long size ) throws IOUtils.AbortException {

                                                    // Abort if we can
                                                    if ( isAborting.get() ) {
                                                        // Throwing out of the listener is the only way to
                                                        // stop IOUtils.copy partway through.
                                                        throw new IOUtils.AbortException();
                                                    }

                                                    // Update the callback if we may
                                                    progress.call( transferredSize, Math.max(contentLength, size) );

                                                }                                        
                                            });
                                        }
                                        catch ( IOUtils.AbortException error ) {
                                            // The process is aborted upon the client's request, so
                                            // no fulfillment callback is made
                                            return;
                                        }
                                        finally {
                                            // The inner finally closes the file before the outer
                                            // one closes the response stream. On abort, the return
                                            // skips both fulfill and reject, and the partly
                                            // written target is closed but not deleted.
                                            output.close();
                                        }
                                    }
                                    finally {
                                        stream.close();
                                    }

                                    // Reached only after both streams are closed and no abort
                                    // occurred.
                                    fulfill.call( target );

                                }
                            })
                            .then( fulfill, reject );
                            

                }

                @Override
                public void abort() {
                    // Only raises the flag; the copy stops at the listener's next call.
                    isAborting.set( true );
                }
            });
        }

        /**
         * Shared by submit and defer. It checks target first, copies the collected tags into the
         * request, and adds the etag as a "version" header; for example, an etag of 42 sends
         * "version: 42".
         */
        final Request.Builder buildRequest() {
            if ( target == null ) {
                throw new IllegalArgumentException( "No target download path given." );
            }

            final Request.Builder builder = new Request.Builder()
                    .url( RegularFile.this.uri() + "/content" )
                    .header( "Accept", "*/*" )
                    .header( "Accept-Charset", "*" )
                    .tags( this.tags.build().toArray() )
                    .get();

            if ( etag != null ) {
                builder.header( "version", "" + etag );
            }

            return builder;
        }

        /**
         * Initiates the file download.
         *
         */
        @Deprecated
        public void defer() throws IOException {

            // Adds no-cache and no-transform directives plus entity metadata tags, then hands the
            // request and target to the client's download client instead of returning a Progress.
            Request.Builder builder = buildRequest()
                    .cacheControl(new CacheControl.Builder().noCaching().noTransformation().build())
                    .tag(RegularFile.TAG_ENTITY_ID, RegularFile.this.id() + "" )
                    .tag(RegularFile.TAG_ENTITY_TYPE, RegularFile.this.entityType().id() + "" )
                    .tag( RegularFile.TAG_ENTITY_NAME, RegularFile.this.name() )
                    .tag(RegularFile.TAG_ENTITY_WORKSPACE_ID, RegularFile.this.workspace().id() + "")
                    .tag(RegularFile.TAG_FILE_ETAG, RegularFile.this.etag() + "");

            if ( RegularFile.this.parent().isPresent() ) {
                // The parent is cast to BaseFolder; the parent tags are added only when a parent
                // is present.
                BaseFolder parent = (BaseFolder) RegularFile.this.parent().get();
                builder.tag(RegularFile.TAG_ENTITY_PARENT_ID, parent.id() + "" );
                builder.tag(RegularFile.TAG_ENTITY_PARENT_TYPE, parent.entityType().id() + "" );
            }

            RegularFile.this.client().downloadClient().enqueueDownloadTo(builder.build(), target);
        }
        
    }

    /**
     * Uploads the binary content of a file to an existing RegularFile.
     */
    public class ContentUploader {

        private final StringArrayMap.Builder tags;
        
        private Calendar modifiedAt;

        private boolean isForcing;

        private String comment;
        
        /**
         * This class never closes the stream; it is handed as is to the upload body built in
         * submit.
         */
        final InputStream stream;
        final long streamLength;

        ContentUploader(InputStream stream, long streamLength) {
            this.tags = new StringArrayMap.Builder();
            this.modifiedAt = null;
            this.isForcing = false;

            this.comment = null;
            
            this.stream = stream;
            this.streamLength = streamLength;
        }

        public ContentUploader tag( String name, String value ) {
            tags.set( name, value );
            return this;
        }
        
        public ContentUploader modifiedAt(Calendar modifiedAt) {
        	// Rejects null, so an already set modification time can't be cleared through this
        	// setter.
        	this.modifiedAt = ObjectUtils.requireNonNull( modifiedAt );
        	return this;
        }

        public ContentUploader isForcing( boolean isForcing ) {
            this.isForcing = isForcing;
            return this;
        }

        public ContentUploader comment( String comment ) {
            this.comment = ObjectUtils.requireNonNull(comment);
            return this;
        }

        public Progress<FileTransferReceipt, FileTransferReceipt> submit() {
            
            // Builds an Update in the file's workspace whose body reports streamLength and returns
            // the stored stream, together with the collected tags, this file's id and its parent
            // id if any.
            final FileUpload.Update update = new FileUpload.Update(RegularFile.this.workspace(), new FileUpload.Body() {
                @Override
                public long contentLength() {
                    return streamLength;
                }

                @Override
                public InputStream stream() {
                    return stream;
                }
            }, tags.build()).id( RegularFile.this.id() ).parentId( RegularFile.this.parent().isPresent() ?
                    Optional.of( RegularFile.this.parent().get().id() ) :
                    Optional.<Long>empty()
            );
            
            // Optional fields that were never set are left off the update.
            if ( modifiedAt != null ) {
            	update.modifiedAt( modifiedAt );
            }

            if ( !isForcing ) {
                // The file's etag is attached unless forcing, so a changed file refuses the
                // update; forcing sends no etag and overwrites.
                update.etag( "" + RegularFile.this.etag() );
            }
            
            if (comment != null) {
                update.comment(comment);
            }

            // The upload itself and its progress reporting are done by FileUpload.Update.
            return update.submit();
            
    	}

    }
    
}
