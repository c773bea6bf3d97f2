/*
 * Stores typed values in one private SharedPreferences file, each value under its own key as text
 * produced by the MediaConverter. create returns a holder whose save encodes the value and commits
 * it, and whose load reads and decodes it. The holder caches the last value saved through it. Its
 * methods synchronize on the holder itself, so holders created for the same key keep separate
 * caches.
 */
package se.teldetro.icoordinator.android.model.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.media.MediaConverter;
import se.teldetro.icoordinator.core.util.media.MediaException;
import se.teldetro.icoordinator.core.util.store.PersistentValue;

class SharedPreferencesValueFactory implements PersistentValue.Factory {
    final MediaConverter converter;
    final Context context;
    final String name;

    public SharedPreferencesValueFactory(MediaConverter converter, Context context, String name) {
        this.converter = converter;
        this.context = context;
        this.name = name;
    }

    @Override
    public <V> PersistentValue<V> create(final String key, final Class<V> type) {
        return new PersistentValue<V>() {
            private final SharedPreferences settings =
                    context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // Only save sets this and only clear resets it, so until a save, every load reads and
            // decodes from preferences.
            private V cache = null;

            @Override
            public void save(V data) throws IOException {
                // Saving null removes the key, so a later load returns empty.
                if(data == null) {
                    clear();
                }
                else {
                    // Encoding runs outside the lock, and the commit and the cache update happen
                    // together under it. If commit returns false, the cache keeps its old value.
                    String encoded = asString(data);
                    synchronized(this) {
                        if(!settings.edit().putString(key, encoded).commit()) {
                            throw new IOException("Failed to save '" + key + "' value.");
                        }
                        cache = data;
                    }
                }
            }

            private String asString(V data) throws IOException {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                try {
                    converter.encode(data, type, os);
                    // The encoded bytes are read as UTF-8 text, and fromString turns the text back
                    // into UTF-8 bytes for decoding.
                    return os.toString("UTF-8");
                }
                finally {
                    os.close();
                }
            }

            @Override
            public Optional<V> load() throws IOException {
                String data = null;
                synchronized(this) {
                    if(cache != null) return Optional.of(cache);
                    // A missing key reads as "", which load reports as empty, and so does a stored
                    // empty string.
                    data = settings.getString(key, "");
                }
                try {
                    return data.length() > 0 ? Optional.of(fromString(data)) : Optional.<V>empty();
                }
                catch(MediaException ex) {
                    // Appears to be invalid contents?
                    clear();
                    // Content that fails to decode is removed first, so the next load returns
                    // empty instead of failing again.
                    throw new IOException("Failed to interpret encoded value. Value was removed.", ex);
                }
            }

            private V fromString(String txt) throws IOException, MediaException {
                ByteArrayInputStream is = new ByteArrayInputStream(txt.getBytes("UTF-8"));
                try {
                    return converter.decode(is, type);
                }
                finally {
                    is.close();
                }
            }

            // If commit fails, the cached value stays, so load can still return it.
            public void clear() throws IOException {
                synchronized(this) {
                    if(!settings.edit().remove(key).commit()) {
                        throw new IOException("Failed to clear '" + key + "' value.");
                    }
                    cache = null;
                }
            }
        };
    }
}
