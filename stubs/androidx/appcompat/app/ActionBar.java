// Stand-in for the AndroidX appcompat library (not served here): ActionBar, handing its settings to
// the platform action bar that AppCompatActivity sets on a Toolbar.
package androidx.appcompat.app;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public class ActionBar {

    private final android.app.ActionBar platformBar;

    ActionBar(@NonNull android.app.ActionBar platformBar) {
        this.platformBar = platformBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        platformBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        platformBar.setHomeButtonEnabled(enabled);
    }

    public void setHomeAsUpIndicator(@DrawableRes int resId) {
        platformBar.setHomeAsUpIndicator(resId);
    }
}
