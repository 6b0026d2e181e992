/*
 * Fallback push implementation used when a real backend cannot be created: initialize only logs,
 * and getToken logs and immediately passes null to the consumer on the calling thread.
 */
package ru.pelraro.mrgservice.internal;

import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FakePushMessaging implements PushMessaging {

    private static final String TAG = "FakePushMessaging";

    @Override
    public void initialize(@NonNull Context context) {
        MRGSLog.vp(TAG + " initialize(context), failed: push notification was not installed");
    }

    @Override
    public void getToken(@NonNull Consumer<String> consumer) {
        MRGSLog.function();
        MRGSLog.vp(TAG + " getToken(), failed: push notification was not installed");
        // Callers must accept a null token.
        consumer.accept(null);
    }
}
