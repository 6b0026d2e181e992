/*
 * Wraps Firebase push messaging behind the PushMessaging contract. initialize sets up the default
 * Firebase app from the given context. getToken then asks Firebase Messaging for the registration
 * token asynchronously and passes the token, or null, to the callback. initialize should run
 * first, because FirebaseMessaging.getInstance() relies on the default app being initialized.
 */
package ru.pelraro.mrgservice.internal.google;

import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.PushMessaging;
import ru.pelraro.mrgservice.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class GooglePushMessaging implements PushMessaging {
    private static final String TAG = GooglePushMessaging.class.getSimpleName();

    @Override
    public void initialize(@NonNull final Context context) {
        MRGSLog.function();

        FirebaseApp.initializeApp(context);
    }

    @Override
    public void getToken(@NonNull final Consumer<String> callback) {
        MRGSLog.function();

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failure is only logged and the callback receives null, so callers must treat
                // null as "no token"; no exception reaches them.
                if (!task.isSuccessful()) {
                    Exception cause = task.getException();
                    MRGSLog.d(TAG + " getToken() failed, cause: " + cause);
                    callback.accept(null);
                    return;
                }

                String token = task.getResult();
                MRGSLog.vp(TAG + " getToken(), " + token);
                // Listeners added to a Task without an executor run on the main thread, so the
                // callback is invoked there in both branches.
                callback.accept(token);
            }
        });
    }
}
