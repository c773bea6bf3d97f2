/*
 * Creates new files in a workspace. A Creator collects the name, parent id, timestamps, comment
 * and tags, then passes them with the content stream to FileUpload.Create. creatorFor(File) opens
 * the file and pre-fills the name and both timestamps. The stream variant leaves these unset, and
 * a name must be given before submit.
 */
package se.teldetro.icoordinator.core.collection.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;

import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.drive.io.FileTransferReceipt;
import se.teldetro.icoordinator.core.collection.drive.io.FileUpload;
import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.ObjectUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Progress;
import se.teldetro.icoordinator.core.util.collection.StringArrayMap;

/**
 * Model representing a collection of regular files.
 */
public class RegularFiles extends BaseFiles {

    /**
     * Tells BaseFiles that this collection holds FILE entities.
     */
    @Override
    protected EntityType collectionType() {
        return EntityType.FILE;
    }

    public RegularFiles( Workspace workspace ) {
        super( workspace );
    }

    public Creator creatorFor( File file ) throws FileNotFoundException {
        // Both created and modified time come from File.lastModified(); for example, a file last
        // modified at 1,000 ms gets 1,000 ms for both.
        final Calendar time = Calendar.getInstance();
        time.setTimeInMillis( file.lastModified() );
        return creatorFor( new FileInputStream( file ), file.length() )
                .name( file.getName() )
                .createdAt( time ).modifiedAt( time );
    }

    public Creator creatorFor( InputStream stream, long length ) {
        return new Creator( stream, length );
    }

    /**
     * Used to create a regular file on a file collection.
     *
     * @see RegularFiles
     */
    public class Creator {

        private final StringArrayMap.Builder tags;

        private String name;

        /**
         * Stays empty unless parent(...) receives a present token.
         */
        private Optional<Long> parentId;

        private Calendar createdAt;
        
        private Calendar modifiedAt;

        private String comment;
        
        final InputStream stream;
        final long streamLength;

        Creator(InputStream stream, long streamLength) {
            this.tags = new StringArrayMap.Builder();
            
            this.name = null;
            this.parentId = Optional.empty();

            this.createdAt = null;
            this.modifiedAt = null;
            this.comment = null;
            
            this.stream = ObjectUtils.requireNonNull( stream );
            this.streamLength = streamLength;
        }

        public Creator name( String name ) {
            this.name = ObjectUtils.requireNonNull( name );
            return this;
        }

        /**
         * An empty Optional leaves any earlier parent id in place instead of clearing it.
         */
        public Creator parent( Optional<EntityToken> parent ) {
            if ( ObjectUtils.requireNonNull( parent ).isPresent() ) {
                parentId = Optional.of( parent.get().id() );
            }
            return this;
        }
        
        public Creator createdAt( Calendar createdAt ) {
        	this.createdAt = ObjectUtils.requireNonNull( createdAt );
        	return this;
        }

        /**
         * Unlike createdAt, this accepts null, which clears a value set earlier.
         */
        public Creator modifiedAt( Calendar modifiedAt ) {
        	this.modifiedAt = modifiedAt;
        	return this;
        }

        public Creator comment( String comment ) {
        	this.comment = comment;
        	return this;
        }

        /**
         * The name is checked only here, by requireNonNull; createdAt, modifiedAt and comment are
         * added only when non-null.
         */
        public Progress<FileTransferReceipt, FileTransferReceipt> submit() {
            
        	FileUpload.Create create = new FileUpload.Create(RegularFiles.this.workspace(), new FileUpload.Body() {
                @Override
                public long contentLength() {
                    return streamLength;
                }

                @Override
                public InputStream stream() {
                    return stream;
                }
            }, tags.build()).name( ObjectUtils.requireNonNull( name ) ).parentId( parentId );
        	
        	if ( createdAt != null ) {
        		create.createdAt( createdAt );
        	}
        	if ( modifiedAt != null ) {
        		create.modifiedAt( modifiedAt );
        	}
            if ( comment != null ) {
                create.comment( comment );
            }

        	return create.submit();
            
    	}
        
    }
    
}
