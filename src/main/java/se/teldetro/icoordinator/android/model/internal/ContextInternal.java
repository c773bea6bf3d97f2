/*
 * Builds one process-wide holder on the first call to instance. It puts a single JSON converter
 * into a MultiConverter and backs a SharedPreferences-based persistent value factory with that
 * converter's default. It also opens a separate private SharedPreferences file for plain settings.
 * Later calls return the same object and ignore the Context they pass.
 */
package se.teldetro.icoordinator.android.model.internal;

import android.content.Context;
import android.content.SharedPreferences;

import se.teldetro.icoordinator.core.util.media.JsonConverter;
import se.teldetro.icoordinator.core.util.media.MediaConverter;
import se.teldetro.icoordinator.core.util.media.MultiConverter;
import se.teldetro.icoordinator.core.util.store.PersistentValue.Factory;

public class ContextInternal {

    private static final String NAME_SHARED_PREFERENCES_VALUES = "se.teldetro.icoordinator.preferences.values";
    private static final String NAME_SHARED_PREFERENCES_DEFAULT = "se.teldetro.icoordinator.preferences";

    private final MediaConverter[] mediaConverters;
    private final MultiConverter multiConverter;
    private final Factory persistentValueFactory;
    private final SharedPreferences preferences;

    private static ContextInternal instance = null;

    /**
     * Synchronized so that two threads calling at once cannot each build and keep a separate
     * instance.
     */
    public static synchronized ContextInternal instance(Context context) {
        if (instance == null) instance = new ContextInternal(context);
        return instance;
    }

    private ContextInternal(Context context) {
        mediaConverters = new MediaConverter[]{
                new JsonConverter(),
        };

        multiConverter = new MultiConverter(mediaConverters);

        // The value factory and the plain preferences use two different file names, so their keys
        // live in separate files.
        persistentValueFactory = new SharedPreferencesValueFactory(multiConverter.defaultConverter(), context, NAME_SHARED_PREFERENCES_VALUES);
        preferences = context.getSharedPreferences(NAME_SHARED_PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
    }

    public MediaConverter[] mediaConverters() {
        return mediaConverters;
    }

    public MultiConverter multiConverter() {
        return multiConverter;
    }

    public Factory valueStoreFactory() {
        return persistentValueFactory;
    }

    public SharedPreferences preferences() {
        return preferences;
    }
}
