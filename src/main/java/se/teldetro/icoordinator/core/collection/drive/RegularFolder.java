/*
 * A folder entity that builds requests scoped to itself: new subfolders and files get this folder
 * as their parent, and copier() posts to this folder's URI plus "/copy", resolving to a
 * RegularFolder.
 */
package se.teldetro.icoordinator.core.collection.drive;

import java.io.File;
import java.io.FileNotFoundException;

import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Represents the model of a folder. A folder is in this context a container of {@link RegularFile}
 * instances.
 */
public class RegularFolder extends BaseFolder{
    
    public RegularFolder() {
        super();
    }

    RegularFolder( BaseFile base ) {
        super( base );
    }
    
    public RegularFolders.Creator creator() {
    	return new RegularFolders( workspace() ).creator().parent( RegularFolder.this );
    }
    
    public RegularFiles.Creator creatorFor( File file ) throws FileNotFoundException {
    	// Passes this folder as the parent token, so the file is created inside it.
    	return new RegularFiles( workspace() ).creatorFor( file ).parent( Optional.of( this ) );
    }
    
    public Copier copier() {
        // Presets the current name and parent; a folder with no parent passes null to parent(...).
        return new Copier().name( name() ).parent( parent().orElse( null ) );
    }

    /**
     * Used to copy a folder.
     */
    public class Copier extends BaseFile.Builder<Copier, RegularFolder> {

        Copier() {
        }
        
        @Override
        protected Copier self() {
            return this;
        }

        @Override
        public Promise<RegularFolder> submit() {
            return RegularFolder.this.client().addOneAs(
                    new EntityRequest.AddOne.Builder()
                            .collectionUri( RegularFolder.this.uri() + "/copy" )
                            .allowRetries()
                            .body( Copier.this, Copier.class )
                            .build(),
                    RegularFolder.class );

        }
    }
    
}
