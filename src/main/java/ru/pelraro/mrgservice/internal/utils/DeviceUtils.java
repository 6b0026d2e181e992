/*
 * Wraps the advertising and vendor identifier clients and the device reachability check in
 * null-returning or boolean helpers. The getters and the has-checks apply the same rule: an id
 * counts only when it is non-null and not equal to IdClient.INVALID_ID.
 */
package ru.pelraro.mrgservice.internal.utils;

import androidx.annotation.RestrictTo;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.internal.identifier.AdvertisingIdClientWrapper;
import ru.pelraro.mrgservice.internal.identifier.IdClient;
import ru.pelraro.mrgservice.internal.identifier.VendorIdClientWrapper;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class DeviceUtils {
    private DeviceUtils() {
    }

    @Nullable
    public static String getAdvertisingId() {
        String id = AdvertisingIdClientWrapper.getClient().getId();
        // Maps the INVALID_ID marker to null, so callers deal with one absence case.
        return id == null || id.equals(IdClient.INVALID_ID) ? null : id;
    }

    @Nullable
    public static String getVendorId() {
        String id = VendorIdClientWrapper.getClient().getId();
        return id == null || id.equals(IdClient.INVALID_ID) ? null : id;
    }

    public static boolean hasAdvertisingId() {
        String id = AdvertisingIdClientWrapper.getClient().getId();
        return id != null && !id.equals(IdClient.INVALID_ID);
    }

    public static boolean hasVendorId() {
        String id = VendorIdClientWrapper.getClient().getId();
        return id != null && !id.equals(IdClient.INVALID_ID);
    }

    public static boolean isNetworkAvailable() {
        try {
            // Any nonzero reachability counts as connected; 0, or an exception while querying it,
            // gives false.
            return MRGSDevice.instance().getReachability() != 0;

        } catch (Exception ex) {
            return false;
        }
    }

}
