/*
 * Callback side of a double dispatch: each WebPage subclass calls the overload for its own type,
 * so an implementer gets one handler per page kind without type checks or casts.
 */
package ru.pelraro.mrgservice.coppa.internal.ui.pages;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

@SuppressWarnings("RestrictedApi")
@RestrictTo(LIBRARY)
interface UrlProcessor {
    void onProcess(@NonNull BirthdayPage page, @Nullable String url);
    void onProcess(@NonNull EmailPage page, @Nullable String url);
    void onProcess(@NonNull CheckResultPage page, @Nullable String url);
    void onProcess(@NonNull RestrictPage page, @Nullable String url);
}
