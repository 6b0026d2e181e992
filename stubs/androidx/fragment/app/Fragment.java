// Stand-in for the AndroidX fragment library (not served here): a Fragment whose FragmentManager puts
// the view from onCreateView into its container and runs its lifecycle with the activity's.
package androidx.fragment.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class Fragment {

    /** Steps of {@link #moveTo}: gone, created with its view, started, resumed. */
    static final int GONE = 0, CREATED = 1, STARTED = 2, RESUMED = 3;

    @Nullable
    FragmentActivity activity;
    int containerId;
    private int step = GONE;
    @Nullable
    private View view;
    @Nullable
    private ViewLifecycle viewLifecycle;

    public Fragment() {
    }

    @Nullable
    public final FragmentActivity getActivity() {
        return activity;
    }

    @NonNull
    public final FragmentActivity requireActivity() {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    @NonNull
    public final Resources getResources() {
        return requireActivity().getResources();
    }

    /**
     * Nothing to do here: this stand-in never carries fragments over to a re-created activity.
     */
    public void setRetainInstance(boolean retain) {
    }

    /**
     * The lifecycle of the view from onCreateView: created after onViewCreated, destroyed before
     * onDestroyView.
     */
    @NonNull
    public LifecycleOwner getViewLifecycleOwner() {
        if (viewLifecycle == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null");
        }
        return viewLifecycle;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    /**
     * Runs the callbacks between the current step and the target one, up or down.
     */
    void moveTo(int target) {
        while (step < target) {
            step++;
            if (step == CREATED) {
                create();
            } else if (step == STARTED) {
                onStart();
                viewEvent(Lifecycle.Event.ON_START);
            } else {
                onResume();
                viewEvent(Lifecycle.Event.ON_RESUME);
            }
        }
        // Going down, RESUMED to STARTED calls no onPause, and leaving CREATED runs only
        // destroyView, without the onDestroy and onDetach the library calls after onDestroyView.
        while (step > target) {
            if (step == RESUMED) {
                viewEvent(Lifecycle.Event.ON_PAUSE);
            } else if (step == STARTED) {
                viewEvent(Lifecycle.Event.ON_STOP);
                onStop();
            } else {
                destroyView();
            }
            step--;
        }
    }

    private void create() {
        FragmentActivity host = requireActivity();
        // Each callback gets null for the saved state here; the library passes the Bundle saved
        // for a re-created fragment.
        onCreate(null);
        ViewGroup container = containerId == 0 ? null : host.findViewById(containerId);
        viewLifecycle = new ViewLifecycle();
        view = onCreateView(host.getLayoutInflater(), container, null);
        if (view == null) {
            viewLifecycle = null;
            return;
        }
        if (container != null) {
            container.addView(view);
        }
        onViewCreated(view, null);
        viewEvent(Lifecycle.Event.ON_CREATE);
    }

    private void destroyView() {
        viewEvent(Lifecycle.Event.ON_DESTROY);
        onDestroyView();
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
        view = null;
        viewLifecycle = null;
    }

    private void viewEvent(Lifecycle.Event event) {
        if (viewLifecycle != null) {
            viewLifecycle.handle(event);
        }
    }

    /** The view's lifecycle; it tells LifecycleEventObservers of each event. */
    private static final class ViewLifecycle extends Lifecycle implements LifecycleOwner {

        private final List<LifecycleObserver> observers = new ArrayList<>();
        private State state = State.INITIALIZED;

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return this;
        }

        @Override
        public void addObserver(@NonNull LifecycleObserver observer) {
            // An observer added late gets no past events here, while the library's registry
            // replays them up to the current state.
            observers.add(observer);
        }

        @Override
        public void removeObserver(@NonNull LifecycleObserver observer) {
            observers.remove(observer);
        }

        @NonNull
        @Override
        public State getCurrentState() {
            return state;
        }

        void handle(Event event) {
            state = event.getTargetState();
            for (LifecycleObserver observer : new ArrayList<>(observers)) {
                // Other observer kinds, such as DefaultLifecycleObserver, are never called here,
                // unlike in the library.
                if (observer instanceof LifecycleEventObserver) {
                    ((LifecycleEventObserver) observer).onStateChanged(this, event);
                }
            }
        }
    }
}
