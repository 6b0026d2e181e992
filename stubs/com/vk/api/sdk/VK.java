// Stand-in for the VK SDK (com.vk.api.sdk), which is not served: a sign-in ends only through the
// activity result the host hands to onActivityResult, and API methods are plain HTTP calls (see
// VKApiManager). The token is kept in the application's preferences, so it outlives a restart.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.internal.ApiCommand;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VK {
    /** The Intent the sign-in screen is started with. */
    public static final String ACTION_AUTH = "com.vk.api.sdk.action.AUTH";
    public static final int AUTH_REQUEST_CODE = 282;

    private static final List<VKTokenExpiredHandler> handlers = new CopyOnWriteArrayList<>();
    private static final VKApiManager apiManager = new VKApiManager();
    private static final String STORAGE = "com.vk.api.sdk.token";
    private static volatile VKAccessToken token;

    private VK() {
    }

    public static void addTokenExpiredHandler(VKTokenExpiredHandler handler) {
        handlers.add(handler);
    }

    /** Starts the sign-in screen; its result goes to onActivityResult. */
    public static void login(Activity activity, Collection<VKScope> scopes) {
        StringBuilder scope = new StringBuilder();
        for (VKScope s : scopes) {
            scope.append(scope.length() > 0 ? "," : "").append(s.name().toLowerCase());
        }
        activity.startActivityForResult(new Intent(ACTION_AUTH).putExtra("scope", scope.toString()), AUTH_REQUEST_CODE);
    }

    /**
     * Reads the sign-in result: extras "access_token", "user_id", "expires_in", "secret" on success,
     * or "error" (with "error_code") otherwise. False for another request code.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != AUTH_REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("access_token") == null) {
            callback.onLoginFailed(data == null ? new VKAuthException(0, null)
                    : new VKAuthException(data.getIntExtra("error_code", 0), data.getStringExtra("error")));
            return true;
        }
        Map<String, String> params = new HashMap<>();
        for (String key : new String[]{"access_token", "user_id", "expires_in", "secret"}) {
            params.put(key, data.getStringExtra(key));
        }
        token = new VKAccessToken(params);
        token.save(storage());
        callback.onLogin(token);
        return true;
    }

    public static void logout() {
        token = null;
        storage().put("access_token", null);
    }

    /** The signed-in token; after a restart, the one saved before it. */
    static VKAccessToken token() {
        if (token == null) {
            token = VKAccessToken.Companion.restore(storage());
        }
        return token;
    }

    /** The SDK finds the application by itself, as the SDK it stands for does. */
    private static VKPreferencesKeyValueStorage storage() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return new VKPreferencesKeyValueStorage(application, STORAGE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the command off the main thread; the callback runs on the main thread. */
    public static <T> void execute(final ApiCommand<T> command, final VKApiCallback<T> callback) {
        new Thread(() -> {
            try {
                T result = command.execute(apiManager);
                onMain(() -> callback.success(result));
            } catch (Exception e) {
                onMain(() -> callback.fail(e));
            }
        }).start();
    }

    static void onTokenExpired() {
        logout();
        for (VKTokenExpiredHandler handler : handlers) {
            onMain(handler::onTokenExpired);
        }
    }

    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
