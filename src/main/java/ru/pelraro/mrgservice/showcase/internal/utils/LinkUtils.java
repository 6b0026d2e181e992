/*
 * Checks whether a string is a web URL by matching the whole string against Android's built-in
 * WEB_URL pattern.
 */
package ru.pelraro.mrgservice.showcase.internal.utils;

import android.util.Patterns;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LinkUtils {

    public static boolean validateLink(@NonNull String link) {
        return Patterns.WEB_URL.matcher(link).matches();
    }
}
