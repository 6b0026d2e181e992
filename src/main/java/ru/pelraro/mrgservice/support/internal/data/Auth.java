package ru.pelraro.mrgservice.support.internal.data;

import androidx.annotation.RestrictTo;
import androidx.annotation.n0;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Auth {
    @n0
    public final String code;

    public final int expires;

    /**
     * code may be null. expires is stored without any range check.
     */
    public Auth(@n0 String code, int expires) {
        this.code = code;
        this.expires = expires;
    }
}
