package ru.pelraro.mrgservice.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Keeps a value in a file.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Storage<T> {
    @NonNull
    T read();

    void save(@NonNull T value);
}
