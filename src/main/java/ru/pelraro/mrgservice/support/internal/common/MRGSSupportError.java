/*
 * Builds error objects tagged with the support module's domain string, passing the caller's code
 * and description through unchanged.
 */
package ru.pelraro.mrgservice.support.internal.common;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSError;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MRGSSupportError extends MRGSError {
    private static final String DOMAIN = "games.my.mrgs.support";

    private MRGSSupportError(String domain,
                             int code,
                             String message) {
        super(domain, code, message);
    }

    /**
     * @param code - код ошибки
     * @param description - описание ошибки
     * @return новый объект ошибки.
     */
    @NonNull
    public static MRGSError newError(int code,
                                     String description) {
        // The object returned is a base MRGSError carrying DOMAIN, not an instance of this class;
        // neither the code nor the description is checked.
        return new MRGSError(DOMAIN, code, description);
    }
}
