package ru.pelraro.mrgservice.showcase;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGService;

/**
 * Main class
 */
public abstract class MRGSShowcase {
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final String ACTION_SHOW_COMPLETED = "ru.pelraro.mrgservice.showcase.action.SHOW_COMPLETED";

    public static final String TAG = "MRGSShowcase";

    /**
     * Volatile, so a thread that reads it outside the lock in getInstance sees a fully constructed
     * instance.
     */
    private static volatile MRGSShowcase instance;

    /**
     * Can be called from any thread
     *
     * @return Instance of MRGSShowcase
     */
    @NonNull
    public static MRGSShowcase getInstance() {
        if (instance == null) {
            synchronized (MRGSShowcase.class) {
                // Checked again under the lock: two threads that both saw null above would
                // otherwise each create an instance.
                if (instance == null) {
                    instance = new MRGSShowcaseImpl(MRGService.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * Determines whether the content is loaded yet and can be shown
     *
     * @return true if content is loaded immediately to show
     */
    public abstract boolean canShowContent();

    /**
     * Clear cached content
     */
    public abstract void clearCache();

    /**
     * Clear all information about previous load request
     */
    public abstract void clearLoadedData();

    public abstract void setNewContentListener(@Nullable OnNewContentListener newContentListener);

    public abstract void setShowListener(@Nullable OnShowListener showListener);

    /**
     * Show content with last loaded data
     */
    public abstract void showContent();

    public interface OnNewContentListener {

        /**
         * newCount is the number of recipient ids not present in the last shown content, always
         * greater than zero.
         */
        void onNewContent(int newCount);
    }

    public interface OnShowListener {

        void onShowFinished();
    }
}
