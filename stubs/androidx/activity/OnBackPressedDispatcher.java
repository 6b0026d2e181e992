// Stand-in for the AndroidX activity library (not served here): OnBackPressedDispatcher. A back
// press goes to the last added enabled callback, else to the fallback (the activity's own back).
package androidx.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public final class OnBackPressedDispatcher {

    final List<OnBackPressedCallback> callbacks = new ArrayList<>();
    @Nullable
    private final Runnable fallbackOnBackPressed;

    public OnBackPressedDispatcher(@Nullable Runnable fallbackOnBackPressed) {
        this.fallbackOnBackPressed = fallbackOnBackPressed;
    }

    /**
     * The callback stays until it is removed or the owner is destroyed.
     */
    public void addCallback(@NonNull LifecycleOwner owner, @NonNull final OnBackPressedCallback callback) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        callbacks.add(callback);
        callback.dispatcher = this;
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    callback.remove();
                }
            }
        });
    }

    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            OnBackPressedCallback callback = callbacks.get(i);
            if (callback.isEnabled()) {
                callback.handleOnBackPressed();
                return;
            }
        }
        if (fallbackOnBackPressed != null) {
            fallbackOnBackPressed.run();
        }
    }
}
