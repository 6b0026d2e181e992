/*
 * Declares the two blocking COPPA email calls, one checking by tokens and one creating by address,
 * each reporting parsed JSON or an error through a Callback.
 */
package ru.pelraro.mrgservice.coppa.internal.api;

import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;
import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface CoppaApi {

    @WorkerThread
    void checkEmail(@NonNull final List<String> tokens, final Callback<JSONArray> callback);

    @WorkerThread
    void createEmail(@NonNull final String email, final Callback<JSONObject> callback);
}
