package ru.pelraro.mrgservice.internal;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.RestrictTo;
import androidx.annotation.l0;
import androidx.annotation.n0;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.facebook.FacebookPushMessaging;
import ru.pelraro.mrgservice.internal.google.GooglePushMessaging;
import ru.pelraro.mrgservice.internal.huawei.HuaweiPushMessaging;
import ru.pelraro.mrgservice.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MRGSPushMessaging implements PushMessaging {

    private static final String TAG = "MRGSPushMessaging";

    /**
     * Set only by init(). Until then getInstance() returns null.
     */
    private static MRGSPushMessaging instance;

    @l0
    private final PushMessaging pushMessaging;

    private MRGSPushMessaging(@l0 PushMessaging pushMessaging) {
        this.pushMessaging = pushMessaging;
    }

    /**
     * These checks only log. init() still continues and falls back to the default implementation.
     */
    private static void checkOptions(@n0 Bundle options) {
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

    private static @l0
    PushMessaging createInstance(@n0 String billingType) {
        try {
            // "huawei" selects Huawei, "facebook-cloud" selects Facebook, and anything else,
            // including null, selects Google.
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

    public static @l0
    PushMessaging getInstance() {
        return instance;
    }

    public static void init(@n0 Bundle options) {
        MRGSLog.function();
        checkOptions(options);
        String initialBillingType = null;
        if (options != null && options.containsKey("billing")) {
            // A non-String "billing" value throws ClassCastException at this cast.
            initialBillingType = (String)options.get("billing");
        }
        // Calling init again replaces the previous instance.
        instance = new MRGSPushMessaging(createInstance(initialBillingType));
    }

    @Override
    public void initialize(@l0 Context context) {
        pushMessaging.initialize(context);
    }

    @Override
    public void getToken(@l0 Consumer<String> consumer) {
        pushMessaging.getToken(consumer);
    }
}
