// Stand-in for the AndroidX core library (not served here): RoundedBitmapDrawable, a bitmap drawn
// clipped to a rectangle with rounded corners.
package androidx.core.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundedBitmapDrawable extends BitmapDrawable {

    private final Path clip = new Path();
    private float cornerRadius;

    RoundedBitmapDrawable(@NonNull Resources res, @Nullable Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    /**
     * The corners are cut by clipping the canvas to a path here, while the library draws the
     * bitmap through a shader.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        clip.reset();
        clip.addRoundRect(new RectF(getBounds()), cornerRadius, cornerRadius, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
