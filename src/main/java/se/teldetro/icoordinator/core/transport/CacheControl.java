/*
 * Models the Cache-Control directives the transport uses: max-age, a no-caching flag, no-transform
 * and only-if-cached. parse() reads a header value into a Builder, and build() freezes that into
 * an immutable instance. toHeaderValue() writes the directives back as one comma-separated value.
 * A max-age of zero also counts as no caching.
 */
package se.teldetro.icoordinator.core.transport;

import java.util.Arrays;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import se.teldetro.icoordinator.core.util.Optional;

public class CacheControl {
    private final Optional<Integer> maxAgeInSeconds;
    private final boolean noCaching;
    private final boolean noTransformation;
    private final boolean noOriginal;

    CacheControl(CacheControl.Builder builder) {
        this.maxAgeInSeconds = builder.maxAgeInSeconds;
        this.noCaching = builder.noCaching;
        this.noTransformation = builder.noTransformation;
        this.noOriginal = builder.noOriginal;
    }

    public static CacheControl parse(String cacheControlHeader) {
        // The header is lowercased and split on a comma plus any spaces, so "No-Cache,
        // max-age=60" gives no-cache and max-age=60. The sorted set drops duplicates.
        CacheControl.Builder builder = new CacheControl.Builder();
        /* Parse directives first */
        TreeSet<String> directives = new TreeSet<>(Arrays.asList(cacheControlHeader.toLowerCase(Locale.ROOT)
                .split(",[ ]*")));
        /* Find max-age directive */
        SortedSet<String> maxAgeDirectives = directives.subSet("max-age=", "max-age>");
        if (maxAgeDirectives.size() > 0) {
            String[] nameValue = maxAgeDirectives.last().split("=");
            // "max-age=" alone splits into one piece and is ignored; a non-numeric value makes
            // parseInt throw NumberFormatException.
            if (nameValue.length == 2) {
                builder.maxAge(Integer.parseInt(nameValue[1]), TimeUnit.SECONDS);
            }
        }
        // no-cache and no-store collapse into the one noCaching flag.
        if (directives.contains("no-cache") || directives.contains("no-store")) {
            builder.noCaching();
        }
        if (directives.contains("no-transform")) {
            builder.noTransformation();
        }
        if (directives.contains("only-if-cached")) {
            builder.noOriginal();
        }
        return builder.build();
    }

    /**
     * Returns -1 when no max-age was set.
     */
    public int maxAgeInSeconds() {
        return maxAgeInSeconds.orElse(-1);
    }

    public boolean noCaching() {
        return noCaching || (maxAgeInSeconds() == 0);
    }

    public boolean noTransformation() {
        return noTransformation;
    }

    public boolean noOriginal() {
        return noOriginal;
    }

    public String toHeaderValue() {
        StringBuilder builder = new StringBuilder("");

        // With no explicit max-age, the no-caching flag adds max-age=0, so a no-caching-only
        // instance writes "max-age=0, no-cache, no-store".
        if (maxAgeInSeconds.isPresent()) {
            builder.append("max-age=").append(maxAgeInSeconds.get()).append(", ");
        } else if (noCaching) {
            builder.append("max-age=0, ");
        }
        if (noCaching) {
            builder.append("no-cache, no-store, ");
        }
        if (noTransformation) {
            builder.append("no-transform, ");
        }
        if (noOriginal) {
            builder.append("only-if-cached, ");
        }
        // Every directive ends with ", "; this trims the last separator, and an instance with no
        // directives yields an empty string.
        if (builder.length() > 2) {
            builder.setLength(builder.length() - 2);
        }

        return builder.toString();
    }

    public static class Builder {
        Optional<Integer> maxAgeInSeconds;
        boolean noCaching;
        boolean noTransformation;
        boolean noOriginal;

        public Builder() {
            this.maxAgeInSeconds = Optional.empty();
            this.noCaching = false;
            this.noTransformation = false;
            this.noOriginal = false;
        }

        public CacheControl.Builder maxAge(final int duration, final TimeUnit timeUnit) {
            // Converts to seconds with truncation and then casts to int, e.g. 1500 milliseconds
            // becomes 1 second.
            this.maxAgeInSeconds = Optional.of((int) TimeUnit.SECONDS.convert(duration, timeUnit));
            return this;
        }

        public CacheControl.Builder noCaching() {
            this.noCaching = true;
            return this;
        }

        public CacheControl.Builder noTransformation() {
            this.noTransformation = true;
            return this;
        }

        public CacheControl.Builder noOriginal() {
            this.noOriginal = true;
            return this;
        }

        public CacheControl build() {
            return new CacheControl(this);
        }
    }
}
