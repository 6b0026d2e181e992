/*
 * Holds one process-wide IdClient that forwards advertising-id calls to a delegate chosen by the
 * "billing" option. "huawei" selects the Huawei client, "facebook-cloud" selects NoneIdClient, and
 * any other value selects the Google client. init installs the delegate and then fetches its info
 * once in the background. isInitialized reports whether a delegate has been set, and getId, hasId
 * and getInfo pass through to it; OpenUDID reads this wrapper through getClient.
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
import ru.pelraro.mrgservice.internal.identifier.advertising.GoogleAdvertisingIdClient;
import ru.pelraro.mrgservice.internal.identifier.advertising.HuaweiAdvertisingIdClient;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AdvertisingIdClientWrapper implements IdClient {
    private static final String TAG = AdvertisingIdClientWrapper.class.getSimpleName();

    private static AdvertisingIdClientWrapper instance;

    /**
     * Bad or missing options still count as initialized, because they install a NoneIdClient
     * rather than leaving the delegate null; calling init again replaces the delegate.
     */
    public static void init(@Nullable Bundle options) {
        MRGSLog.function();

        AdvertisingIdClientWrapper client = (AdvertisingIdClientWrapper) getClient();
        // checkOptions only checks that the key is present, so the "billing" value must be stored
        // as a String or this cast throws ClassCastException.
        client.advertisingIdClient = checkOptions(options) ? createInstance((String) options.get("billing")) : new NoneIdClient();
        client.update();
    }

    /**
     * Double-checked lazy creation of the singleton wrapper, which is non-null even before init;
     * only its delegate may be missing.
     */
    @NonNull
    public static IdClient getClient() {
        AdvertisingIdClientWrapper value = instance;
        if (value == null) {
            synchronized (AdvertisingIdClientWrapper.class) {
                value = instance;
                if (value == null) {
                    value = new AdvertisingIdClientWrapper();
                    instance = value;
                }
            }
        }
        return value;
    }

    /**
     * True once any delegate is set, including a NoneIdClient installed for bad options.
     */
    public static boolean isInitialized() {
        return ((AdvertisingIdClientWrapper)getClient()).advertisingIdClient != null;
    }

    @Nullable
    private IdClient advertisingIdClient;

    @VisibleForTesting
    AdvertisingIdClientWrapper() {
    }

    @VisibleForTesting
    AdvertisingIdClientWrapper(@NonNull  IdClient idClient) {
        this.advertisingIdClient = idClient;
    }

    /**
     * Before init this returns null, and hasId returns false, instead of failing.
     */
    @Override
    @Nullable
    public String getId() {
        return advertisingIdClient != null ? advertisingIdClient.getId() : null;
    }

    @Override
    public boolean hasId() {
        return advertisingIdClient != null && advertisingIdClient.hasId();
    }

    /**
     * Unlike getId, this dereferences the delegate directly, so before init it throws
     * NullPointerException; OpenUDID checks isInitialized before calling it.
     */
    @Override
    public Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        return advertisingIdClient.getInfo(context);
    }

    /**
     * Requires a non-null, non-empty bundle that contains "billing", and logs the first check that
     * fails; for example, an empty bundle logs "options is empty" and returns false.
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
     * Values not matched here, such as "google", fall through to the Google advertising client.
     */
    @NonNull
    private static IdClient createInstance(@NonNull String billing) {
        if ("huawei".equals(billing)) {
            return HuaweiAdvertisingIdClient.getClient();
        } else if ("facebook-cloud".equals(billing)) {
            // facebook cloud gets no advertising id
            return new NoneIdClient();
        }

        return GoogleAdvertisingIdClient.getClient();
    }

    /**
     * Calls getInfo once on a background thread and discards the result. Any Throwable, including
     * NoClassDefFoundError when a provider library is absent, is logged and swallowed, so init
     * itself never fails.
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
