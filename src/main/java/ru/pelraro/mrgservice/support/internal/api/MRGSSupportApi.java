/*
 * Support backend operations: cancel a pending profile-deletion ticket, or request deletion for a
 * user and device.
 */
package ru.pelraro.mrgservice.support.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface MRGSSupportApi {

    void cancelProfileDeletion(@NonNull final String userId, final long ticketId);
    void deleteProfile(@NonNull final String userId, @NonNull final String deviceId);
}
