/*
 * Holds one process-wide IdClient that forwards vendor-id calls to a delegate chosen by the
 * "billing" option. "google" and "huawei" select their vendor clients, and every other value, or
 * invalid options, selects NoneIdClient. init installs the delegate and fetches its info once in
 * the background. OpenUDID reads this wrapper as its second id source, after the advertising id.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.internal.identifier.vendor.GoogleVendorIdClient;
import ru.pelraro.mrgservice.internal.identifier.vendor.HuaweiVendorIdClient;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class VendorIdClientWrapper implements IdClient {
    private static final String TAG = VendorIdClientWrapper.class.getSimpleName();

    private static VendorIdClientWrapper instance;

    /**
     * Invalid options still initialize the wrapper with a NoneIdClient, and a repeated call
     * replaces the delegate.
     */
    public static void init(@Nullable Bundle options) {
        MRGSLog.function();

        VendorIdClientWrapper client = (VendorIdClientWrapper) getClient();
        // The "billing" value must be stored as a String, because checkOptions only checks that
        // the key exists.
        client.vendorIdClient = checkOptions(options) ? createInstance((String) options.get("billing")) : new NoneIdClient();
        client.update();
    }

    /**
     * True once any delegate is set, including NoneIdClient, or when the testing constructor was
     * used.
     */
    public static boolean isInitialized() {
        return ((VendorIdClientWrapper) getClient()).vendorIdClient != null;
    }

    /**
     * Double-checked lazy creation; the returned wrapper is non-null even before init.
     */
    @NonNull
    public static IdClient getClient() {
        VendorIdClientWrapper value = instance;
        if (value == null) {
            synchronized (VendorIdClientWrapper.class) {
                value = instance;
                if (value == null) {
                    value = new VendorIdClientWrapper();
                    instance = value;
                }
            }
        }
        return value;
    }

    @Nullable
    private IdClient vendorIdClient;

    @VisibleForTesting
    VendorIdClientWrapper() {
    }

    @VisibleForTesting
    VendorIdClientWrapper(@NonNull  IdClient idClient) {
        this.vendorIdClient = idClient;
    }

    @Override
    public boolean hasId() {
        return vendorIdClient != null && vendorIdClient.hasId();
    }

    /**
     * Returns null before init, and hasId returns false.
     */
    @Override
    public @Nullable String getId() {
        return vendorIdClient != null ? vendorIdClient.getId() : null;
    }

    /**
     * Dereferences the delegate directly, so it throws NullPointerException before init.
     */
    @Override
    public Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        return vendorIdClient.getInfo(context);
    }

    /**
     * Accepts only a non-null, non-empty bundle containing "billing", and logs the first failed
     * check.
     */
    private static boolean checkOptions(@Nullable Bundle options) {
        if (options == null) {
            MRGSLog.error(TAG + " cannot init, cause options is null");
            return false;
        }

        if (options.isEmpty()) {
            MRGSLog.error(TAG + " cannot init, cause options is empty");
            return false;
        }

        if (!options.containsKey("billing")) {
            MRGSLog.error(TAG + " cannot init, cause billing type not found");
            return false;
        }

        return true;
    }

    /**
     * Unlike the advertising wrapper, an unmatched value such as "facebook-cloud" gets
     * NoneIdClient here, not a Google client.
     */
    @NonNull
    private static IdClient createInstance(@NonNull String billing) {
        if ("google".equals(billing)) {
            return GoogleVendorIdClient.getClient();
        } else if ("huawei".equals(billing)) {
            return HuaweiVendorIdClient.getClient();
        }

        return new NoneIdClient();
    }

    /**
     * Fetches info once in the background and drops the result. Every Throwable is logged, so a
     * missing provider library cannot make init fail.
     */
    private void update() {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = MRGService.getAppContext();

                    getInfo(context);
                } catch (Throwable e) {
                    MRGSLog.vp(TAG + "couldn't update, cause: " + e.getMessage());
                }
            }
        });
    }
}
