/*
 * Wraps Huawei Mobile Services push messaging behind the PushMessaging contract. initialize stores
 * the context and turns on automatic push initialization. getToken then reads the token
 * synchronously on the calling thread and hands it straight to the callback. initialize must run
 * before getToken, because getToken uses the stored context.
 */
package ru.pelraro.mrgservice.internal.huawei;

import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.PushMessaging;
import ru.pelraro.mrgservice.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HuaweiPushMessaging implements PushMessaging {
    private static final String TAG = HuaweiPushMessaging.class.getSimpleName();

    @NonNull
    private Context context;

    @Override
    public void initialize(@NonNull final Context context) {
        MRGSLog.function();

        this.context = context;

        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
    }

    @Override
    public void getToken(@NonNull final Consumer<String> callback) {
        MRGSLog.function();

        String token = HmsInstanceId.getInstance(context).getToken();
        MRGSLog.vp(TAG + " getToken(), "+ token);

        callback.accept(token);
    }
}
