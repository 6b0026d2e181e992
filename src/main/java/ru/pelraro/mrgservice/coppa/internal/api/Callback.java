package ru.pelraro.mrgservice.coppa.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * The answer of a CoppaApi call: its result, or the failure that ended it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(@NonNull Exception error);
}
