/*
 * Declares the contract shared by the advertising and vendor id sources. getId and hasId are quick
 * queries. getInfo is marked for worker threads, returns the id with its ad-tracking flag, and may
 * throw, including NoClassDefFoundError.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface IdClient {
    /**
     * OpenUDID rejects this value whether it comes from storage or from a client.
     */
    String INVALID_ID = "00000000-0000-0000-0000-000000000000";

    interface Info {
        String getId();
        boolean isLimitAdTrackingEnabled();
    }

    @Nullable
    String getId();
    boolean hasId();
    @WorkerThread
    Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError;
}
