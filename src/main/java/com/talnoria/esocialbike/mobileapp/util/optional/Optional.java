package com.talnoria.esocialbike.mobileapp.util.optional;

import java.util.NoSuchElementException;

/**
 * A value that may be absent, for API levels without java.util.Optional. Instances are
 * immutable.
 *
 * @param <T> type of the value
 */
public final class Optional<T> {

    /**
     * Mapping applied by {@link #map(Function)}; a lambda or method reference fits.
     */
    public interface Function<T, R> {
        R apply(T value);
    }

    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    /**
     * An Optional holding the value, or the empty one when it is null.
     */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? (Optional<T>) EMPTY : new Optional<>(value);
    }

    /**
     * The value.
     *
     * @throws NoSuchElementException when there is none
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * The mapping of the value, itself may-be-absent: empty when there is no value or the mapping
     * gives null. The mapping is not called on an empty Optional.
     */
    @SuppressWarnings("unchecked")
    public <R> Optional<R> map(Function<? super T, ? extends R> mapper) {
        if (value == null) {
            return (Optional<R>) EMPTY;
        }
        return ofNullable(mapper.apply(value));
    }

    /**
     * The value, or other when there is none.
     */
    public T orElse(T other) {
        return value != null ? value : other;
    }
}
