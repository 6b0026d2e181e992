// Stand-in for Firebase's app (not served here): with no Firebase configuration there is no app.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private FirebaseApp() {
    }

    /** @return null: no app could be made */
    public static FirebaseApp initializeApp(Context context) {
        return null;
    }
}
