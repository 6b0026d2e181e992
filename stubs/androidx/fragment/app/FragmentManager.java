// Stand-in for the AndroidX fragment library (not served here): FragmentManager of a FragmentActivity.
// It keeps the added fragments at the activity's lifecycle step.
package androidx.fragment.app;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final FragmentActivity host;
    private final List<Fragment> added = new ArrayList<>();
    private int step = Fragment.GONE;

    FragmentManager(@NonNull FragmentActivity host) {
        this.host = host;
    }

    @NonNull
    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void moveTo(int step) {
        this.step = step;
        for (Fragment fragment : new ArrayList<>(added)) {
            fragment.moveTo(step);
            if (step == Fragment.GONE) {
                remove(fragment);
            }
        }
    }

    /**
     * Runs during commit, so fragments swap synchronously here, whereas the library runs a
     * committed transaction later on the main thread.
     */
    void replace(int containerId, @NonNull Fragment fragment) {
        for (Fragment old : new ArrayList<>(added)) {
            if (old.containerId == containerId) {
                old.moveTo(Fragment.GONE);
                remove(old);
            }
        }
        fragment.activity = host;
        fragment.containerId = containerId;
        added.add(fragment);
        fragment.moveTo(step);
    }

    private void remove(Fragment fragment) {
        added.remove(fragment);
        fragment.activity = null;
    }
}
