/*
 * Keeps one converter per media type, each wrapped so the current MediaAdapter runs after every
 * decode and before every encode. The first converter given is the default. The wrappers read the
 * adapter field at each call, so setAdapter also affects converters already handed out.
 */
package se.teldetro.icoordinator.core.util.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MultiConverter {

    private final Map<MediaType, MediaConverter> converterMap;
    private final MediaConverter defaultConverter;

    MediaAdapter adapter = MediaAdapter.DEFAULT;

    public MultiConverter(MediaConverter... converters) {
        // A TreeMap matches keys by MediaType.compareTo, so a lookup without a charset finds an
        // entry registered with one.
        converterMap = new TreeMap<>();
        if (converters.length < 1) {
            throw new IllegalArgumentException("At least one media converter has to be given.");
        }
        defaultConverter = adapt(converters[0]);
        for (final MediaConverter c : converters) {
            // A later converter with an equal media type replaces the earlier one in the map,
            // while the default stays the first given.
            converterMap.put(c.mediaType(), adapt(c));
        }
    }

    private MediaConverter adapt(final MediaConverter converter) {
        return new MediaConverter() {
            @Override
            public MediaType mediaType() {
                return converter.mediaType();
            }
            @Override
            public <T> T decode(InputStream in, Type type) throws MediaException {
                return (T) adapter.afterDecode(converter.<Object>decode(in, type), type);
            }
            @Override
            public void encode(Object object, Type type, OutputStream out) throws IOException {
                converter.encode(adapter.beforeEncode(object, type), type, out);
            }
        };
    }

    public Set<MediaType> supportedMediaTypes() {
        return converterMap.keySet();
    }

    public MediaConverter converterFor(MediaType type) {
        // Null when no converter matches.
        return converterMap.get(type);
    }

    public MediaConverter defaultConverter() {
        return defaultConverter;
    }

    public void setAdapter(MediaAdapter adapter) {
        this.adapter = adapter == null ? MediaAdapter.DEFAULT : adapter;
    }

}
