package ru.pelraro.mrgservice.coppa;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.data.MRGSCheckEmailResult;
import ru.pelraro.mrgservice.coppa.data.MRGSSendEmailResult;
import ru.pelraro.mrgservice.coppa.internal.CoppaIml;
import ru.pelraro.mrgservice.utils.optional.Consumer;

/**
 * Service for working with COPPA legislation.
 *
 * <p>Each game is supposed to prematurely configure MRGSCOPPA
 * by following code:
 * {@code MRGSCOPPA.getInstance().setUp("GAME-APP-ID", "GAME-APP-SECRET");}
 *
 * <p>If there is a necessity to bring up COPPA screen
 * you need to execute:
 * {@code MRGSCOPPA.getInstance().showCoppaFlowIfNeed(activity);}
 * <p>It will bring up COPPA screen and you will see result
 * of the modal window in the callback method.
 *
 * @see MRGSCOPPA#showCoppaFlowIfNeed
 */
public abstract class MRGSCOPPA {

    /**
     * Log tag shared with subclasses.
     */
    protected static final String TAG = "MRGSCOPPA";

    /**
     * Current MRGSCOPPA instance by singleton pattern.
     */
    private static MRGSCOPPA instance;

    /**
     * Returns the current instance of the MRGSCOPPA, creating it on first call.
     */
    @SuppressWarnings("WeakerAccess")
    @NonNull
    public static MRGSCOPPA getInstance() {
        // The field is read once without locking. The check repeats inside the lock, so racing
        // threads still create only one CoppaIml. Every later caller gets that same instance.
        MRGSCOPPA result = instance;
        if (result == null) {
            synchronized (MRGSCOPPA.class) {
                result = instance;
                if (result == null) {
                    instance = result = new CoppaIml();
                }
            }
        }
        return result;
    }

    /**
     * The outcome arrives through onResponseCallback, either onSuccess or onFailure, and is not
     * returned.
     */
    public abstract void checkEmails(@NonNull List<String> emails, @NonNull final OnResponseCallback<MRGSCheckEmailResult> onResponseCallback);

    /**
     * @return opted parameters
     */
    @SuppressWarnings("unused")
    @NonNull
    public abstract MRGSCOPPAParameters getParameters();

    /**
     * The answer is delivered to the consumer and is not returned.
     */
    public abstract void isUnderUk(@NonNull Consumer<Boolean> consumer);

    public abstract void sendEmail(@NonNull final String email, @NonNull final OnResponseCallback<MRGSSendEmailResult> onResponseCallback);

    /**
     * Sets an onShowResultListener responsible for receiving the result of the COPPA modal window.
     * The method should be called before calling {@link #showCoppaFlowIfNeed(Activity)}
     *
     * @param onShowResultListener is a coppa result callback
     * @see OnShowResultListener#onShowFinished(MRGSCOPPAShowResult)
     * @see OnShowResultListener#onShowFailed(MRGSError)
     */
    public abstract void setOnShowResultListener(@Nullable OnShowResultListener onShowResultListener);

    /**
     * Set up secret id and key for OAuth endpoints
     * Use {@link #showCoppaFlowIfNeed} to verify condition and bring up COPPA screen
     *
     * @param appId     is unique game id for oauth requests
     * @param appSecret is unique game key for oauth requests
     */
    public abstract void setUp(@NonNull String appId, @NonNull String appSecret);

    /**
     * Shows coppa status
     *
     * @param context  application context
     * @param consumer - Consumer to accept the update status.
     */
    public abstract void shouldShowCoppa(@NonNull Context context, @NonNull Consumer<Boolean> consumer);

    /**
     * Shows coppa status
     *
     * @param consumer - Consumer to accept the update status.
     */
    @Deprecated
    public abstract void shouldShowCoppa(@NonNull Consumer<Boolean> consumer);

    /**
     * Verifies the condition and brings up COPPA modal window with email
     * input content.
     * Call to receive result in a {@link #showCoppaFlowIfNeed(Activity, OnShowResultCallback) showCoppaFlowIfNeed(activity, coppaCallback)}
     *
     * @param activity is application activity
     */
    public abstract void showCoppaFlowIfNeed(@NonNull Activity activity);

    /**
     * Brings up COPPA modal window with email input content
     * and reports the result to the callback
     *
     * @param activity         is application activity
     * @param onShowResultCallback is a coppa result callback
     * @see OnShowResultCallback#onShowResult(MRGSCOPPAShowResult, MRGSError)
     */
    public abstract void showCoppaFlowIfNeed(@NonNull Activity activity, OnShowResultCallback onShowResultCallback);

    /**
     * Registered through setOnShowResultListener. Failure and completion arrive in separate
     * methods, and each receives a non-null argument.
     */
    public interface OnShowResultListener {

        /**
         * Showing COPPA modal window failed.
         *
         * @param error the reason of failing
         * @see MRGSCOPPAException#activityNotFound()
         * @see MRGSCOPPAException#appIdNotSet()
         * @see MRGSCOPPAException#unknownError()
         */
        void onShowFailed(@NonNull MRGSError error);

        /**
         * Invokes when the COPPA flow finished.
         *
         * @param showResult the result of the flow.
         * @see MRGSCOPPAShowResult.Reason#AGREEMENT_ACCEPTED
         * @see MRGSCOPPAShowResult.Reason#NO_AGREEMENT_UPDATES
         * @see MRGSCOPPAShowResult.Reason#OUTSIDE_SCOPE_COPPA
         * @see MRGSCOPPAShowResult.Reason#USER_OVERAGED
         * @see MRGSCOPPAShowResult.Reason#UNKNOWN
         */
        void onShowFinished(@NonNull MRGSCOPPAShowResult showResult);
    }

    /**
     * Used with showCoppaFlowIfNeed(Activity, OnShowResultCallback). Both arguments are nullable:
     * on success error is null, and on failure showResult is null, so check error first.
     */
    public interface OnShowResultCallback {

        /**
         * Invokes when the COPPA flow finished or failed.
         *
         * @param showResult the result of the flow or null in case of error
         * @param error      error model if failed; null in case of success
         * @see MRGSCOPPAShowResult.Reason#AGREEMENT_ACCEPTED
         * @see MRGSCOPPAShowResult.Reason#NO_AGREEMENT_UPDATES
         * @see MRGSCOPPAShowResult.Reason#OUTSIDE_SCOPE_COPPA
         * @see MRGSCOPPAShowResult.Reason#USER_OVERAGED
         * @see MRGSCOPPAShowResult.Reason#UNKNOWN
         * @see MRGSCOPPAException#activityNotFound()
         * @see MRGSCOPPAException#appIdNotSet()
         * @see MRGSCOPPAException#unknownError()
         */
        void onShowResult(@Nullable MRGSCOPPAShowResult showResult, @Nullable MRGSError error);
    }

    /**
     * Shared by checkEmails and sendEmail, with T fixed by the call. The failure reason is never
     * null. The success result carries no null annotation.
     */
    public interface OnResponseCallback<T> {
        void onSuccess(T result);

        void onFailure(@NonNull MRGSError reason);
    }
}
