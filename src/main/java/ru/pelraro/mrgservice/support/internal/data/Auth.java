/*
 * Immutable holder for an authorization result: a code that may be null and its expiry value, both
 * set once.
 */
package ru.pelraro.mrgservice.support.internal.data;

import androidx.annotation.RestrictTo;
import androidx.annotation.Nullable;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Auth {
    @Nullable
    public final String code;

    public final int expires;

    public Auth(@Nullable String code, int expires) {
        this.code = code;
        this.expires = expires;
    }
}
