// Stand-in for the AndroidX fragment and activity libraries (not served here): FragmentActivity, an
// Activity that moves its fragments with its own lifecycle and sends back presses through an
// OnBackPressedDispatcher.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentActivity extends Activity {

    private final FragmentManager fragmentManager = new FragmentManager(this);
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(new Runnable() {
        @Override
        public void run() {
            FragmentActivity.super.onBackPressed();
        }
    });

    @NonNull
    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @NonNull
    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    @Override
    public void onBackPressed() {
        onBackPressedDispatcher.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is not used for fragments here, whereas the library re-creates saved
        // fragments from it.
        fragmentManager.moveTo(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragmentManager.moveTo(Fragment.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragmentManager.moveTo(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        fragmentManager.moveTo(Fragment.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragmentManager.moveTo(Fragment.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragmentManager.moveTo(Fragment.GONE);
        super.onDestroy();
    }
}
