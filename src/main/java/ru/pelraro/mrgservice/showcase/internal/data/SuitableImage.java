/*
 * Holds one image choice as fields fixed at construction: its URL, its hash and its resolution.
 */
package ru.pelraro.mrgservice.showcase.internal.data;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SuitableImage
{
    public final String url;

    public final String hash;

    public final int resolution;

    public SuitableImage(@NonNull String url, @NonNull String hash, int resolution)
    {
        this.url = url;
        this.hash = hash;
        this.resolution = resolution;
    }
}
