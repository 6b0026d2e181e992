/*
 * Supplies the device advertising ID from the Huawei Mobile Services library behind the IdClient
 * interface. A single process-wide instance is created on demand by getClient, guarded by
 * double-checked locking on a volatile field. The first successful getInfo call blocks on the
 * library, wraps the answer in an immutable HuaweiInfo and caches it; every later call returns
 * that same object. getId and hasId never query the library and stay null or false until that
 * cache is filled, and an exception from the lookup leaves it empty so a later call retries.
 */
package ru.pelraro.mrgservice.internal.identifier.advertising;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.identifier.IdClient;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class HuaweiAdvertisingIdClient implements IdClient {

    private static volatile IdClient instance = null;

    @NonNull
    public static IdClient getClient() {
        // One volatile read serves callers once the instance exists; the recheck under the class
        // lock keeps racing first callers from creating two instances.
        IdClient local = instance;
        if (local == null) {
            synchronized (HuaweiAdvertisingIdClient.class) {
                if ((local = instance) == null) {
                    instance = local = new HuaweiAdvertisingIdClient();
                }
            }
        }
        return local;
    }

    private volatile Info info = null;

    @VisibleForTesting
    HuaweiAdvertisingIdClient() { }

    /**
     * Reads only the cache, so null here can mean no successful getInfo yet or a library result
     * without an ID.
     */
    @Override
    @Nullable
    public String getId() {
        return (info != null ? info.getId() : null);
    }

    /**
     * Blocks on the library call; its exceptions, or NoClassDefFoundError if the HMS classes are
     * missing at run time, propagate and nothing is cached.
     */
    @Override
    public Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();

        Info local = info;
        if (local == null) {
            synchronized (this) {
                if ((local = info) == null) {
                    // The lookup runs under the instance lock, so threads arriving meanwhile wait
                    // and then reuse this result.
                    local = new HuaweiInfo(AdvertisingIdClient.getAdvertisingIdInfo(context));
                    info = local;
                }
            }
        }
        return local;
    }

    /**
     * False until getInfo has cached a result whose ID is non-null.
     */
    @Override
    public boolean hasId() {
        return ((info != null) && (info.getId() != null));
    }

    /**
     * Snapshot of the library's Info taken once in the constructor; both fields are final, so the
     * cached values stay fixed.
     */
    private static final class HuaweiInfo implements Info {

        private final String advertisingId;
        private final boolean isLimitAdTrackingEnabled;

        @Override
        public String getId() {
            return advertisingId;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return isLimitAdTrackingEnabled;
        }

        @NonNull
        @Override
        public String toString() {
            return "HuaweiAdvertising.Info{" +
                    "advertisingId='" + advertisingId + '\'' +
                    ", isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled +
                    '}';
        }

        private HuaweiInfo(@NonNull AdvertisingIdClient.Info info) {
            this.advertisingId = info.getId();
            this.isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
        }
    }
}
