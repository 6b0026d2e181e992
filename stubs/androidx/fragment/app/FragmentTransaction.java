// Stand-in for the AndroidX fragment library (not served here): FragmentTransaction, carried out by
// its FragmentManager at commit.
package androidx.fragment.app;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private final FragmentManager manager;
    private final List<Runnable> operations = new ArrayList<>();

    FragmentTransaction(@NonNull FragmentManager manager) {
        this.manager = manager;
    }

    /**
     * The tag is accepted for the callers; nothing here looks fragments up by it.
     */
    @NonNull
    public FragmentTransaction replace(@IdRes final int containerViewId, @NonNull final Fragment fragment,
                                       @Nullable String tag) {
        operations.add(new Runnable() {
            @Override
            public void run() {
                manager.replace(containerViewId, fragment);
            }
        });
        return this;
    }

    /**
     * Carries the operations out now (the library does it soon after, on the main thread). Returns
     * -1: nothing goes to a back stack.
     */
    public int commit() {
        for (Runnable operation : operations) {
            operation.run();
        }
        operations.clear();
        return -1;
    }
}
