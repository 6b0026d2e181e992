/*
 * Packs the flow's outcome into a Bundle and sends it to a ResultReceiver: a finished reason under
 * RESULT_FINISHED, or an error under RESULT_FAILED. CoppaIml's receiver reads the same keys back.
 */
package ru.pelraro.mrgservice.coppa.internal;

import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.MRGSCOPPAShowResult;

/**
 * Hands the outcome of the COPPA flow to the ResultReceiver that CoppaIml made for it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ResultHandler {

    /**
     * The codes and keys are shared with CoppaIml.createResultReceiver, which treats any code but
     * RESULT_FINISHED as a failure.
     */
    static final int RESULT_FINISHED = 0;
    static final int RESULT_FAILED = 1;
    static final String KEY_REASON = "reason";
    static final String KEY_ERROR = "error";

    private ResultHandler() {}

    /**
     * Both senders do nothing for a null receiver.
     */
    public static void sendResult(@Nullable ResultReceiver receiver, @NonNull MRGSCOPPAShowResult.Reason reason) {
        if (receiver != null) {
            final Bundle data = new Bundle();
            data.putSerializable(KEY_REASON, reason);
            receiver.send(RESULT_FINISHED, data);
        }
    }

    public static void sendError(@Nullable ResultReceiver receiver, @NonNull MRGSError error) {
        if (receiver != null) {
            final Bundle data = new Bundle();
            data.putParcelable(KEY_ERROR, error);
            receiver.send(RESULT_FAILED, data);
        }
    }
}
