/*
 * Represents a position in the Drive hierarchy as a Bundle that holds an optional entity token, a
 * name and the parent position nested as another Bundle, so the whole path can be saved and
 * restored as one Bundle. Child states come from a parent through to(), up() and root() walk the
 * chain back, and of(state, file) rebuilds the path to a file by refreshing it and recursing
 * through its parents.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive.util;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.core.util.ObjectUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;

public class DriveState {

    private static final String BUNDLE_TOKEN = "token",
            BUNDLE_NAME = "name",
            BUNDLE_UP_STATE = "up_state";
    private final Bundle state;

    /**
     * Create a Drive state from a stored bundle
     */
    private DriveState(Bundle bundle) {
        this.state = bundle;
    }

    /**
     * Creates a Drive state for a known data file, below the given state
     */
    private DriveState(DriveState upState, @NonNull DataFile dataFile) {
        state = new Bundle();
        state.putSerializable(BUNDLE_TOKEN, dataFile.token());
        state.putString(BUNDLE_NAME, dataFile.name());
        // Nesting a clone of the parent makes each state carry its full path back to the root.
        state.putBundle(BUNDLE_UP_STATE, upState.toBundle());
    }

    /**
     * Create a root state
     */
    public static DriveState root(String name) {
        final Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_NAME, name);
        return new DriveState(bundle);
    }

    /**
     * Create a state from a stored bundle
     */
    public static DriveState of(@Nullable Bundle state) {
        if (state != null) {
            return new DriveState(state);
        } else {
            // A null bundle, with no saved state, gives a root named "/".
            return DriveState.root("/");
        }
    }

    public static Promise<DriveState> of(@NonNull final DriveState state,
                                         @NonNull DataFile file) {
        // Example: for a file c whose refreshed parent is b, where b has no parent, of(s, c)
        // refreshes c and recurses into of(s, b); that call refreshes b and resolves
        // s.copy().to(b), and the result then gets .to(c), giving the path s, b, c.
        return file.refresh()
                .thenCastTo(DataFile.class)
                .then(new Promise.Then<DataFile, DriveState>() {
                    @Override
                    public void onFulfill(final DataFile file,
                                          Promise.F<DriveState> resolve, Promise.R reject) {
                        final Optional<? extends DataFile> parent = file.parent();
                        ((parent.isPresent()) ? DriveState.of(state, parent.get()) : PromiseUtils.fulfillWith(state.copy()))
                                .then(new Promise.Then<DriveState, DriveState>() {
                                    @Override
                                    public void onFulfill(DriveState driveState, Promise.F<DriveState> resolve, Promise.R reject) throws Exception {
                                        resolve.call(driveState.to(file));
                                    }
                                })
                                .then(resolve, reject);
                    }
                });
    }

    /**
     * Go to a data entry
     */
    public DriveState to(DataFile entry) {
        return new DriveState(this, entry);
    }

    /**
     * Go to a subfolder by name
     */
    public DriveState to(String folder) {
        final Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_NAME, folder);
        // Unlike to(DataFile), this nests the parent bundle itself rather than a clone, and stores
        // no token.
        bundle.putBundle(BUNDLE_UP_STATE, state);
        return new DriveState(bundle);
    }

    /**
     * Gets root state
     */
    public DriveState root() {
        // Recurses up the chain and returns a copy of the topmost state; a state with no parent
        // returns a copy of itself.
        Optional<DriveState> upState = up();
        return upState.isPresent() ? upState.get().root() : copy();
    }

    public Optional<DataEntityToken> entityToken() {
        // Empty for root states and for states made with to(String), which store no token.
        return Optional.ofNullable((DataEntityToken) state.getSerializable(BUNDLE_TOKEN));
    }

    @Deprecated
    public DataEntityToken token() {
        return (DataEntityToken) state.getSerializable(BUNDLE_TOKEN);
    }

    public String name() {
        // Returns an empty string when no name was stored.
        return state.getString(BUNDLE_NAME, "");
    }

    public Optional<DriveState> up() {
        Bundle bundle = state.getBundle(BUNDLE_UP_STATE);
        // Wraps the nested bundle itself, not a clone of it.
        return (bundle != null) ? Optional.of(new DriveState(bundle)) : Optional.<DriveState>empty();
    }

    public String upName() {
        Optional<DriveState> up = up();
        return (up.isPresent()) ? up.get().name() : "";
    }

    public Bundle toBundle() {
        // Returns a clone, so callers that add keys to the result do not change this state.
        return (Bundle) state.clone();
    }

    public DriveState copy() {
        return new DriveState(toBundle());
    }

    @Override
    public boolean equals(Object o) {
        // Only entity tokens are compared; names and parent chains are ignored.
        return (o != null
                && o instanceof DriveState
                && ObjectUtils.equals(entityToken(),
                ((DriveState) o).entityToken()));
    }
}
