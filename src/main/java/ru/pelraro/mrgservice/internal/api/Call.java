/*
 * Describes an HTTP request that a factory turns into a call; execute runs it and returns the
 * response.
 */
package ru.pelraro.mrgservice.internal.api;

import androidx.annotation.RestrictTo;

import java.io.IOException;

/**
 * One HTTP request, ready to run.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Call {
    HttpResponse execute() throws IOException;

    HttpRequest request();

    interface Factory {
        Call newCall(HttpRequest request);
    }
}
