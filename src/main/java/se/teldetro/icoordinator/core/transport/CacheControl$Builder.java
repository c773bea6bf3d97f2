package se.teldetro.icoordinator.core.transport;

import java.util.concurrent.TimeUnit;

import se.teldetro.icoordinator.core.util.Optional;

/**
 * Starts with no max-age and all flags false.
 */
public class CacheControl$Builder {
    Optional<Integer> maxAgeInSeconds;
    boolean noCaching;
    boolean noTransformation;
    boolean noOriginal;

    public CacheControl$Builder() {
        this.maxAgeInSeconds = Optional.empty();
        this.noCaching = false;
        this.noTransformation = false;
        this.noOriginal = false;
    }

    public CacheControl$Builder maxAge(final int duration, final TimeUnit timeUnit) {
        // Stored in whole seconds. Sub-second values truncate: 500 ms becomes 0, which then reads
        // as no caching. Values above Integer.MAX_VALUE seconds wrap on the int cast.
        this.maxAgeInSeconds = Optional.of((int) TimeUnit.SECONDS.convert(duration, timeUnit));
        return this;
    }

    public CacheControl$Builder noCaching() {
        this.noCaching = true;
        return this;
    }

    public CacheControl$Builder noTransformation() {
        this.noTransformation = true;
        return this;
    }

    public CacheControl$Builder noOriginal() {
        this.noOriginal = true;
        return this;
    }

    public CacheControl build() {
        return new CacheControl(this);
    }
}
