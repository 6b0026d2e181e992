/*
 * Looks up the device user agent once and caches it in a static Optional. On API 17 and later it
 * asks WebSettings for the default WebView user agent, and it falls back to the "http.agent"
 * system property if that call throws; earlier releases read the property directly.
 */
package ru.pelraro.mrgservice.showcase.internal.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.utils.optional.Optional;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class UserAgentUtils {

    /**
     * This stays empty until a lookup returns a non-null string, so a null result leaves it empty
     * and the next call tries the lookup again.
     */
    private static Optional<String> userAgent = Optional.empty();

    public static Optional<String> getUserAgent(@NonNull final Context context) {
        if (!userAgent.isPresent()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    userAgent = Optional.ofNullable(WebSettings.getDefaultUserAgent(context));
                } catch (Throwable e) {
                    MRGSLog.vp("MRGSAdvertisingUtils.getUserAgent exception: " + e);
                    userAgent = Optional.ofNullable(System.getProperty("http.agent"));
                }
            } else {
                userAgent = Optional.ofNullable(System.getProperty("http.agent"));
            }
        }
        return userAgent;
    }
}
