// Stand-in for Play services' GoogleSignIn (…auth.api.signin), which is not served. The sign-in
// screen's result Intent names the account in extras "id" and "id_token"; without them the sign-in
// failed with "status_code" (12501, cancelled, when there is no Intent).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new ApiException(data == null ? 12501 : data.getIntExtra("status_code", 8)));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("id_token")), null);
    }
}
