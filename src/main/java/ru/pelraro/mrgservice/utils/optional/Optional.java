/*
 * Wraps a value that may be absent, where absence is a null field. of rejects null, while
 * ofNullable turns null into the shared empty instance. get, isPresent, orElse and toString all
 * branch on that null check.
 */
package ru.pelraro.mrgservice.utils.optional;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.NoSuchElementException;

/**
 * A container that may hold a non-null value.
 */
public final class Optional<T> {
    /**
     * One empty instance is shared by every type; the cast in empty never exposes a value of the
     * wrong type, because its field is null.
     */
    private static final Optional<?> EMPTY = new Optional<>(null);

    @Nullable
    private final T value;

    private Optional(@Nullable T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    @NonNull
    public static <T> Optional<T> of(@NonNull T value) {
        if (value == null) {
            throw new NullPointerException("value is null");
        }
        return new Optional<>(value);
    }

    @NonNull
    public static <T> Optional<T> ofNullable(@Nullable T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    @NonNull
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
     * other may itself be null, so orElse(null) on an empty Optional returns null.
     */
    public T orElse(T other) {
        return value != null ? value : other;
    }

    @NonNull
    @Override
    public String toString() {
        return value != null ? "Optional[" + value + "]" : "Optional.empty";
    }
}
