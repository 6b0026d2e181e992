package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.RestrictTo;
import androidx.annotation.d1;
import androidx.annotation.l0;
import androidx.annotation.n0;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.internal.identifier.vendor.GoogleVendorIdClient;
import ru.pelraro.mrgservice.internal.identifier.vendor.HuaweiVendorIdClient;

/**
 * Process-wide holder that picks the vendor id client from the billing option. It has no delegate
 * until init runs.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class VendorIdClientWrapper implements IdClient {
    private static final String TAG = VendorIdClientWrapper.class.getSimpleName();

    private static VendorIdClientWrapper instance;

    public static void init(@n0 Bundle options) {
        MRGSLog.function();

        VendorIdClientWrapper client = (VendorIdClientWrapper) getClient();
        // Invalid options still install NoneIdClient, so isInitialized is true after any init
        // call.
        client.vendorIdClient = checkOptions(options) ? createInstance((String) options.get("billing")) : new NoneIdClient();
        client.update();
    }

    public static boolean isInitialized() {
        return ((VendorIdClientWrapper) getClient()).vendorIdClient != null;
    }

    @l0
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

    @n0
    private IdClient vendorIdClient;

    @d1
    VendorIdClientWrapper() {
    }

    @d1
    VendorIdClientWrapper(@l0  IdClient idClient) {
        this.vendorIdClient = idClient;
    }

    @Override
    public boolean hasId() {
        return vendorIdClient != null && vendorIdClient.hasId();
    }

    @Override
    public @n0 String getId() {
        return vendorIdClient != null ? vendorIdClient.getId() : null;
    }

    @Override
    public Info getInfo(@l0 Context context) throws Exception, NoClassDefFoundError {
        // No null check, so init must have run first.
        return vendorIdClient.getInfo(context);
    }

    private static boolean checkOptions(@n0 Bundle options) {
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

    @l0
    private static IdClient createInstance(@l0 String billing) {
        // Only "google" and "huawei" get a real client. Any other value, including
        // "facebook-cloud", gets NoneIdClient, whereas the advertising wrapper defaults to Google.
        if ("google".equals(billing)) {
            return GoogleVendorIdClient.getClient();
        } else if ("huawei".equals(billing)) {
            return HuaweiVendorIdClient.getClient();
        }

        return new NoneIdClient();
    }

    private void update() {
        // Calls getInfo once in the background and discards the result. Throwable is caught so
        // that a missing provider library is only logged.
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
