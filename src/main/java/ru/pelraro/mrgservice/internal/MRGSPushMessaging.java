/*
 * Chooses a push messaging backend from the "billing" entry of the init options and forwards both
 * PushMessaging calls to it. init must run before getInstance, which returns the static field set
 * by the latest init and null before that. "huawei" selects Huawei, "facebook-cloud" selects
 * Facebook, and any other value, including a missing one, selects Google. If construction throws,
 * the no-op FakePushMessaging is used instead.
 */
package ru.pelraro.mrgservice.internal;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.facebook.FacebookPushMessaging;
import ru.pelraro.mrgservice.internal.google.GooglePushMessaging;
import ru.pelraro.mrgservice.internal.huawei.HuaweiPushMessaging;
import ru.pelraro.mrgservice.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MRGSPushMessaging implements PushMessaging {

    private static final String TAG = "MRGSPushMessaging";

    private static MRGSPushMessaging instance;

    @NonNull
    private final PushMessaging pushMessaging;

    private MRGSPushMessaging(@NonNull PushMessaging pushMessaging) {
        this.pushMessaging = pushMessaging;
    }

    /**
     * Only logs why the options look unusable; init continues either way and falls back to the
     * Google backend.
     */
    private static void checkOptions(@Nullable Bundle options) {
        if (options == null) {
            MRGSLog.vp(TAG + " cannot init, cause options is null");
            return;
        }
        if (options.isEmpty()) {
            MRGSLog.vp(TAG + " cannot init, cause options is empty");
            return;
        }
        if (!options.containsKey("billing")) {
            MRGSLog.vp(TAG + " cannot init, cause billing type not found");
        }
    }

    private static @NonNull
    PushMessaging createInstance(@Nullable String billingType) {
        try {
            if ("huawei".equals(billingType)) {
                return new HuaweiPushMessaging();
            } else if ("facebook-cloud".equals(billingType)) {
                return new FacebookPushMessaging();
            } else {
                return new GooglePushMessaging();
            }
        } catch (Throwable e) {
            MRGSLog.vp(TAG + " createInstance, failed: " + e);
            return new FakePushMessaging();
        }
    }

    public static @NonNull
    PushMessaging getInstance() {
        return instance;
    }

    public static void init(@Nullable Bundle options) {
        MRGSLog.function();
        checkOptions(options);
        String initialBillingType = null;
        if (options != null && options.containsKey("billing")) {
            initialBillingType = (String)options.get("billing");
        }
        // Calling init again replaces the backend for all later getInstance callers.
        instance = new MRGSPushMessaging(createInstance(initialBillingType));
    }

    @Override
    public void initialize(@NonNull Context context) {
        pushMessaging.initialize(context);
    }

    @Override
    public void getToken(@NonNull Consumer<String> consumer) {
        pushMessaging.getToken(consumer);
    }
}
