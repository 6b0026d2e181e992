// Stand-in for the AndroidX core library (not served here): ActivityCompat, done by the platform.
package androidx.core.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityCompat {

    protected ActivityCompat() {
    }

    public static void startActivityForResult(@NonNull Activity activity, @NonNull Intent intent, int requestCode,
                                              @Nullable Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }
}
