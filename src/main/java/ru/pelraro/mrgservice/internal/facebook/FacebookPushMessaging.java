/*
 * Supplies the signed-in Facebook user's id as the push token and starts the cloud gaming login
 * handler, retrying its init a bounded number of times. initialize is synchronized because it
 * reads and writes a retry counter that persists between calls.
 */
package ru.pelraro.mrgservice.internal.facebook;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.gamingservices.cloudgaming.CloudGameLoginHandler;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.PushMessaging;
import ru.pelraro.mrgservice.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FacebookPushMessaging implements PushMessaging {
    private static final String TAG = "FacebookPushMessaging";
    private static final int MAX_TRIES = 3;
    private static final int DEFAULT_TIMEOUT_IN_SEC = 60;
    /**
     * Failure count for initialize, reset to 0 only after the third failure. A call that ends
     * because the app runs in the cloud leaves its count for the next call.
     */
    private int currentTry = 0;

    @Override
    public void getToken(@NonNull Consumer<String> consumer) {
        MRGSLog.function();
        try {
            AccessToken token = AccessToken.getCurrentAccessToken();
            // The consumer receives the access token's user id, not the token string. A missing or
            // expired token, or any exception, yields null.
            if (token == null || token.isExpired()) {
                MRGSLog.vp(TAG + " getToken(), failed: token is null or expired");
                consumer.accept(null);
            } else {
                consumer.accept(token.getUserId());
            }
        } catch (Throwable e) {
            MRGSLog.vp(TAG + " getToken(), failed: " + e);
            consumer.accept(null);
        }
    }

    @Override
    public synchronized void initialize(@NonNull Context context) {
        MRGSLog.function();
        // Loops until CloudGameLoginHandler.isRunningInCloud() is true or MAX_TRIES failures occur. The value passed grows by try:
        // 60, 120, 180. Only FacebookException is retried; any other exception propagates.
        while (!CloudGameLoginHandler.isRunningInCloud() && currentTry < MAX_TRIES) {
            try {
                CloudGameLoginHandler.init(context, (currentTry * DEFAULT_TIMEOUT_IN_SEC + DEFAULT_TIMEOUT_IN_SEC));
            } catch (FacebookException e) {
                currentTry++;
                if (currentTry >= MAX_TRIES) {
                    MRGSLog.d(TAG + " initialize failed: " + e);
                    // Resetting before the break gives a later initialize call three fresh tries.
                    currentTry = 0;
                    break;
                }
            }
        }
    }
}
