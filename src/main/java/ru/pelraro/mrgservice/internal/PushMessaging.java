/*
 * Contract for push backends: one-time setup with a context, and token retrieval through a
 * callback that may receive null.
 */
package ru.pelraro.mrgservice.internal;

import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface PushMessaging {

    void initialize(@NonNull Context context);

    void getToken(@NonNull Consumer<String> consumer);
}
