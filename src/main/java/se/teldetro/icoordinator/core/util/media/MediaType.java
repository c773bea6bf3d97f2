/*
 * Wraps an OkHttp media type and orders media types by type, then subtype, then charset when both
 * sides name one. parse returns null instead of throwing for null or unparseable text.
 */
package se.teldetro.icoordinator.core.util.media;

import java.nio.charset.Charset;

public class MediaType implements Comparable<MediaType> {

    public static final MediaType APPLICATION_JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType APPLICATION_OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final com.squareup.okhttp.MediaType t;

    private MediaType(com.squareup.okhttp.MediaType t) {
        this.t = t;
    }

    public static MediaType parse(String mediaType) {
        MediaType parsed = null;
        if (mediaType != null) {
            com.squareup.okhttp.MediaType t = com.squareup.okhttp.MediaType.parse(mediaType);
            // OkHttp's parse gives null for text it cannot parse, which comes back as a null
            // result.
            if (t != null) parsed = new MediaType(t);
        }
        return parsed;
    }

    public String type() {
        return t.type();
    }

    public String subtype() {
        return t.subtype();
    }

    /**
     * Type and subtype without parameters, for example application/json.
     */
    public String acceptType() {
        return type() + "/" +subtype();
    }

    public Charset charset() {
        // Null when the media type names no charset.
        return t.charset();
    }

    public Charset charset(Charset defaultCharset) {
        return t.charset(defaultCharset);
    }

    @Override
    public String toString() {
        return t.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaType && (compareTo((MediaType) o) == 0);
    }

    @Override
    public int hashCode() {
        // Only what equals always compares: type and subtype, not the charset.
        return acceptType().hashCode();
    }

    @Override
    public int compareTo(MediaType other) {
        int result = type().compareTo(other.type());
        if (result == 0) {
            result = subtype().compareTo(other.subtype());
            if (result == 0) {
                Charset charset = charset();
                Charset otherCharset = other.charset();
                // A missing charset on either side counts as a match, so application/json equals
                // application/json; charset=utf-8.
                return charset != null && otherCharset != null
                        ? charset.compareTo(otherCharset)
                        : 0;
            } else return result;
        } else return result;
    }

}
