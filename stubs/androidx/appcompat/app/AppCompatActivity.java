// Stand-in for the AndroidX appcompat library (not served here): AppCompatActivity, a FragmentActivity
// whose support action bar is the platform's action bar on the given Toolbar.
package androidx.appcompat.app;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    @Nullable
    private ActionBar supportActionBar;

    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        setActionBar(toolbar);
        supportActionBar = toolbar == null ? null : new ActionBar(getActionBar());
    }

    @Nullable
    public ActionBar getSupportActionBar() {
        return supportActionBar;
    }

    /**
     * Called when the user taps the bar's up button.
     */
    public boolean onSupportNavigateUp() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }
}
