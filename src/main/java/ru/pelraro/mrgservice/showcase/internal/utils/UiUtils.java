/*
 * Static Android UI helpers that share no state and need no call order: one converts
 * density-independent pixels to pixels, one renders a drawable resource into a bitmap of a given
 * size, one reads a color resource across API levels, and one puts a window into full-screen mode.
 * Full-screen mode uses the WindowInsetsController API on Android 11 (API 30) and later, and the
 * older system UI visibility flags before that.
 */
package ru.pelraro.mrgservice.showcase.internal.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.content.res.ResourcesCompat;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class UiUtils {

    /**
     * TypedValue with COMPLEX_UNIT_DIP multiplies dp by the display density, so on a screen with
     * density 2.0 an input of 16 dp gives 32.0 px; the result is not rounded.
     */
    public static float conventDpToPx(@NonNull final Resources resources, final float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    @Nullable
    public static Bitmap getBitmap(@NonNull final Resources resources, @DrawableRes final int resId, final int width, final int height) {
        // Passing a null theme means the drawable is loaded without theme attributes; a drawable
        // that cannot be loaded yields a null bitmap rather than an exception.
        final Drawable drawable = ResourcesCompat.getDrawable(resources, resId, null);
        if (drawable == null) {
            return null;
        } else {
            // Bounds must be set before draw, or the drawable paints into an empty rectangle;
            // width and height must both be positive, because Bitmap.createBitmap throws
            // IllegalArgumentException otherwise.
            drawable.setBounds(0, 0, width, height);
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    public static int getColor(@NonNull final Resources resources, @ColorRes final int id) {
        // The (id, Theme) overload exists only from API 23; older releases fall back to the
        // single-argument form, and neither path resolves theme attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return resources.getColor(id, null);
        } else {
            return resources.getColor(id);
        }
    }

    /**
     * Apply full screen mode for a window.
     * @param window it may be null. If so, full screen mode will not be enabled.
     */
    public static void applyFullScreenMode(@Nullable final Window window) {
        if (null == window) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Lets content lay out behind the status and navigation bars; this still applies when
            // the controller below is null, in which case the bars stay visible.
            window.setDecorFitsSystemWindows(false);
            final WindowInsetsController insetsController = window.getDecorView().getWindowInsetsController();
            if (null != insetsController) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                // Hidden bars reappear temporarily when the user swipes from a screen edge.
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            //noinspection deprecation
            window.getDecorView().setSystemUiVisibility(fullScreenFlags());
        }
    }

    @SuppressWarnings("deprecation")
    private static int fullScreenFlags() {
        // IMMERSIVE_STICKY exists only from KitKat, so older releases get the same set without it;
        // the LAYOUT_* flags keep content laid out as if the bars were already hidden, so the
        // layout does not jump when they appear or disappear.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
