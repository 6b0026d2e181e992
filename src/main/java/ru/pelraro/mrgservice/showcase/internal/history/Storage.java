package ru.pelraro.mrgservice.showcase.internal.history;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Where a value is kept between runs: read gives what the last write stored.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface Storage<T> {
    @NonNull
    T read();

    void write(@NonNull T value);
}
