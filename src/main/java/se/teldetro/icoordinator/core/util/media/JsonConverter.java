/*
 * Converts between UTF-8 JSON and Java objects with one shared Gson instance. decode and encode
 * wrap the given stream in a reader or writer in the media type's charset and close it afterward,
 * which also closes the stream. A MediaValue keeps a parsed JSON tree and is mapped later with the
 * same Gson, and a MediaNull is always written as an explicit null.
 */
package se.teldetro.icoordinator.core.util.media;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

import se.teldetro.icoordinator.core.util.Generic;

public class JsonConverter implements MediaConverter {

    /**
     * Field names map to lower case with underscores, so a field nextOffset is read and written as
     * next_offset.
     */
    final Gson gson = new GsonBuilder()
            .registerTypeAdapter(MediaValue.class, new MediaValueAdapter())
            .registerTypeAdapter(MediaNull.class, new MediaNullAdapter())
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    @Override
    public final MediaType mediaType() {
        return MediaType.APPLICATION_JSON;
    }

    @Override
    public final <T> T decode(InputStream in, Type type) throws MediaException {
        // For the void type the stream is left unread and unclosed, and null is returned.
        if (!type.equals(Generic.TYPE_VOID)) {
            InputStreamReader reader = null;
            try {
                reader = new InputStreamReader(in, mediaType().charset());
                return gson.fromJson(reader, type);
            } catch (Throwable e) {
                // Any failure, runtime exceptions included, surfaces as a MediaException with the
                // cause attached.
                throw new MediaException("Failed to convert data from JSON.", e);
            } finally {
                if (reader != null) try {reader.close();} catch (IOException ignored) {}
            }
        }
        return null;
    }

    @Override
    public final void encode(Object object, Type type, OutputStream out) throws IOException {
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(out, mediaType().charset());
            // A null object and the void type both produce the literal text null.
            if (object == null || type.equals(Generic.TYPE_VOID)) writer.write("null");
            else gson.toJson(object, type, writer);
        } finally {
            // Closing flushes the buffered characters to out and closes out.
            if (writer != null) writer.close();
        }
    }

    /**
     * Writing a MediaValue emits the JSON value it was read from, so an entity written to the
     * store keeps it.
     */
    class MediaValueAdapter extends TypeAdapter<MediaValue> {

        public void write(JsonWriter out, MediaValue value) throws IOException {
            if (value == null) out.nullValue();
            else gson.toJson(value.<JsonElement>convert(JsonElement.class), out);
        }

        public MediaValue read(JsonReader in) {
            // Parses just the next JSON value into a tree; mapping it to a Java type waits until
            // convert is called.
            return new Tree(new JsonParser().parse(in));
        }

        /**
         * A member class: Gson writes a field holding an anonymous or local class as null,
         * whatever adapter the field's declared type has.
         */
        class Tree implements MediaValue {
            final JsonElement element;

            Tree(JsonElement element) {
                this.element = element;
            }

            @Override
            public <T> T convert(Type type) {
                return gson.fromJson(element, type);
            }
            @Override
            public String toString() {
                return element.toString();
            }
        }

    }

    class MediaNullAdapter extends TypeAdapter<MediaNull> {

        public void write(JsonWriter out, MediaNull value) throws IOException {
            // Gson's writer drops a name followed by nullValue while null serialization is off, so
            // it is switched on here to keep the field as name: null. Setting it back to false
            // matches this Gson, which is built without serializeNulls.
            out.setSerializeNulls(true);
            out.nullValue();
            out.setSerializeNulls(false);
        }

        public MediaNull read(JsonReader in) throws IOException {
            // The value present is consumed so the reader stays in step, and the field becomes
            // null.
            in.skipValue();
            return null;
        }

    }

}
