// Stand-in for the AndroidX appcompat library (not served here): Toolbar, the platform Toolbar that
// layouts inflate.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
