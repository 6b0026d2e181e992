package ru.pelraro.mrgservice.internal.utils;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    @NonNull
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        // The message goes through String.valueOf only on failure, so a null message gives the
        // text "null".
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Throws IllegalArgumentException, not NullPointerException, for whatever
     * MRGSStringUtils.isEmpty rejects. Returns the same reference so it can be used inline.
     */
    @NonNull
    public static <T extends CharSequence> T checkStringNotEmpty(T reference, Object errorMessage) {
        if (MRGSStringUtils.isEmpty(reference)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
