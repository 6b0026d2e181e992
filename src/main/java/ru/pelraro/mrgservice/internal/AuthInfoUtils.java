package ru.pelraro.mrgservice.internal;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AuthInfoUtils {

    /**
     * Время в секундах, которое используется как граница перед тем, как
     * истечение времени токена будет считаться "скорым".
     *
     * Позволяет отследить моменты, когда токен еще формально не истек,
     * но скоро истечет, и заранее запросить его обновление.
     */
    private static final long MIN_EXPIRED_TIME = TimeUnit.MINUTES.toSeconds(5);

    private AuthInfoUtils() {}

    /**
     * Проверяет, истечение времени токена у AuthInfo будет считаться "скорым".
     *
     * @return true в случае, что истечение времени токена будет считаться "скорым"
     */
    public static boolean isAlmostExpired(@NonNull MRGSAuthInfo authInfo) {
        // Only a positive expirationDate counts; 0 or less means no expiry. Already-expired tokens
        // also return true. Example: expiring 200 s from now gives true, 400 s gives false,
        // because the limit is 300 s.
        return authInfo.expirationDate() > 0 && (authInfo.expirationDate() - MRGS.timeUnix()) <= MIN_EXPIRED_TIME;
    }

    /**
     * Проверяет, истечение времени токена у AuthInfo.
     *
     * @return true если токен истек
     */
    public static boolean isExpired(@NonNull MRGSAuthInfo authInfo) {
        long expirationDate = authInfo.expirationDate();
        // A token is expired exactly at its expiration second. A non-positive date never expires.
        return expirationDate > 0 && expirationDate <= MRGS.timeUnix();
    }
}
