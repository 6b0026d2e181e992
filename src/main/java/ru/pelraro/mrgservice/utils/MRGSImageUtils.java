package ru.pelraro.mrgservice.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * Fits images to the size they are shown at; they are only made smaller, never larger.
 */
public final class MRGSImageUtils {

    private MRGSImageUtils() {
    }

    /**
     * By how much the source can shrink and still cover the target, at least 1; 1 too when the
     * target has no size yet. For example 1600x800 to 400x300 gives 2.67.
     */
    public static float getScaleFactor(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        if (dstWidth <= 0 || dstHeight <= 0) {
            return 1f;
        }
        return Math.max(1f, Math.min(srcWidth / (float) dstWidth, srcHeight / (float) dstHeight));
    }

    /**
     * The bitmap shrunk by {@link #getScaleFactor}, keeping its proportions; the bitmap itself when
     * it need not shrink, empty when the scaled one can not be made.
     */
    @NonNull
    public static Optional<Bitmap> scaleBitmap(@NonNull Bitmap bitmap, int width, int height, boolean filter) {
        float factor = getScaleFactor(bitmap.getWidth(), bitmap.getHeight(), width, height);
        if (factor <= 1f) {
            return Optional.of(bitmap);
        }
        return Optional.ofNullable(Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() / factor)),
                Math.max(1, (int) (bitmap.getHeight() / factor)), filter));
    }
}
