// Stand-in for Firebase Cloud Messaging (not served here): the service is absent, so a token request
// fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.io.IOException;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return new Task<>(null, new IOException("Firebase Cloud Messaging is not available"));
    }
}
