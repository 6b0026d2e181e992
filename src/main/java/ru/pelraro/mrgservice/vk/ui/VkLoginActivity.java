/*
 * Runs the VK SDK login in its own activity and reports the outcome to the caller's
 * MRGSLoginCallback. start puts the requested scopes and a LoginResultReceiver into the launch
 * intent, and onCreate unpacks them and calls VK.login. When the SDK's screen returns,
 * onActivityResult passes the result to VK with a VKAuthCallbackProxy. The proxy sends auth info
 * with RESULT_OK or an MRGSError with RESULT_CANCELED through the receiver, which builds VK
 * credentials or forwards the error.
 */
package ru.pelraro.mrgservice.vk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.exceptions.VKAuthException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.vk.MRGSVK;
import ru.pelraro.mrgservice.vk.data.Utility;

public class VkLoginActivity extends Activity {
    private static final String RECEIVER_KEY = "RECEIVER_KEY";
    private static final String SCOPES_KEY = "SCOPES_KEY";
    private static final String EXTRA_DATA = "data";
    private static final String RECEIVER_RESULT_KEY = "RECEIVER_RESULT_KEY";

    /**
     * Read from the launch intent on every onCreate, so a recreated activity still reports to the
     * original callback.
     */
    private ResultReceiver resultReceiver;

    /**
     * The callback travels inside the intent as a parcelable ResultReceiver, so the new activity
     * reaches it only through that receiver. Scopes are copied into an ArrayList because Bundle
     * stores only that list type.
     */
    public static void start(@NonNull Activity activity, @NonNull List<String> scopes, @NonNull MRGSLoginCallback callback) {
        Bundle bundledData = new Bundle(2);
        bundledData.putStringArrayList(SCOPES_KEY, new ArrayList<>(scopes));
        bundledData.putParcelable(RECEIVER_KEY, new LoginResultReceiver(callback));

        Intent activityIntent = new Intent(activity, VkLoginActivity.class);
        activityIntent.putExtra(EXTRA_DATA, bundledData);

        activity.startActivity(activityIntent);
    }

    private static class LoginResultReceiver extends ResultReceiver {
        private final MRGSLoginCallback callback;

        public LoginResultReceiver(MRGSLoginCallback callback) {
            // Binding to the main looper makes onReceiveResult, and so the callback, run on the
            // main thread.
            super(new Handler(Looper.getMainLooper()));
            this.callback = callback;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A result code other than RESULT_OK or RESULT_CANCELED is ignored, and the callback
            // is not called.
            if (resultCode == Activity.RESULT_OK) {
                MRGSAuthInfo info = resultData.getParcelable(RECEIVER_RESULT_KEY);
                if (callback != null) {
                    MRGSCredentials creds = new MRGSCredentials(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkVKontakte);
                    creds.setAuthInfo(info);
                    callback.onSuccess(creds);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                MRGSError err = resultData.getParcelable(RECEIVER_RESULT_KEY);
                callback.onError(err);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VK.onActivityResult returns false when the result is not a VK login result, and only
        // then does the base class handle it. The activity finishes after every result.
        if (!VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallbackProxy(resultReceiver))) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        finish();
    }

    private static class VKAuthCallbackProxy implements VKAuthCallback {
        private final ResultReceiver resultReceiver;

        VKAuthCallbackProxy(ResultReceiver receiver) {
            resultReceiver = receiver;
        }

        @Override
        public void onLogin(@NotNull VKAccessToken token) {
            // The token goes to MRGSVK.saveAccessToken before the receiver is notified.
            MRGSVK.saveAccessToken(token);

            MRGSAuthInfo info = Utility.toAuthInfo(token);
            Bundle data = new Bundle();
            data.putParcelable(RECEIVER_RESULT_KEY, info);

            resultReceiver.send(Activity.RESULT_OK, data);
        }

        @Override
        public void onLoginFailed(@NonNull VKAuthException exception) {
            int webViewError = exception.getWebViewError();
            String errorMsg = exception.getAuthError();
            // When the SDK gives no auth error text, the exception message is used instead. The
            // web view error code becomes the MRGSError code.
            if (MRGSStringUtils.isEmpty(errorMsg)) {
                errorMsg = exception.getMessage();
            }

            Bundle data = new Bundle();
            data.putParcelable(RECEIVER_RESULT_KEY, new MRGSError(webViewError, errorMsg));
            resultReceiver.send(Activity.RESULT_CANCELED, data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getBundleExtra(EXTRA_DATA);
        // Without the bundle there is no receiver to report to, so the activity closes without
        // starting a login, and the callback is never called.
        if (data == null) {
            MRGSLog.d("MRGSVk extra data is null");
            finish();
            return;
        }

        resultReceiver = data.getParcelable(RECEIVER_KEY);

        // After a recreation the login started before is still open; its result comes here.
        if (savedInstanceState == null) {
            VK.login(this, Utility.toVkScopes(data.getStringArrayList(SCOPES_KEY)));
        }
    }
}
