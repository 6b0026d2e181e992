/*
 * Builds the request that reports a shown roller. The action goes into the GET parameters and the
 * roller id into the POST body.
 */
package ru.pelraro.mrgservice.showcase.internal.requests;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.MRGSRequest;

/**
 * {@link MRGSRequest} that tells the server a roller was shown.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AdevertisingShowRollerRequest extends MRGSRequest {

    public static final String ACTION = "iuas_show_roller";

    private AdevertisingShowRollerRequest(@NonNull String rollerId) {
        mGet.put("action", ACTION);
        mPost.put("roller_id", rollerId);
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    @NonNull
    public static AdevertisingShowRollerRequest createRequest(@NonNull String rollerId) {
        return new AdevertisingShowRollerRequest(rollerId);
    }
}
