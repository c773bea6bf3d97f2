package se.teldetro.icoordinator.core.util;

import java.util.NoSuchElementException;

/**
 * A value that may be absent. The value is the one instance field and empty is a null field, so
 * the JSON converter stores an empty Optional as {} and a present one as {"value":...}, and reads
 * both back as they were.
 */
public final class Optional<T> {

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> empty() {
        return new Optional<>(null);
    }

    /**
     * A null value throws NullPointerException; use ofNullable for values that may be null.
     */
    public static <T> Optional<T> of(T value) {
        return new Optional<>(ObjectUtils.requireNonNull(value));
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * @throws NoSuchElementException if no value is present.
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present.");
        }
        return value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Optional && ObjectUtils.equals(value, ((Optional) other).value);
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

}
