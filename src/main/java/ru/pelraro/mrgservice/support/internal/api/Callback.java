/*
 * Async request outcome: onResponse receives a Response, onFailure receives the error that stopped
 * the request.
 */
package ru.pelraro.mrgservice.support.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Callback<T> {
    void onResponse(@NonNull final Response<T> response);
    void onFailure(@NonNull final Throwable throwable);
}
