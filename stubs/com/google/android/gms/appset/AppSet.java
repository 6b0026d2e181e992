// Stand-in for Play services' app set API (com.google.android.gms.appset), which is not served. Like a
// device without Play services it has no app set id: every lookup fails, so the callers' own
// fallbacks run. Only tests hand it an id, by setting the private field "deviceIdInfo" (reflection).
package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public final class AppSet {

    private static volatile AppSetIdInfo deviceIdInfo;

    private AppSet() {
    }

    public static AppSet getClient(Context context) {
        return new AppSet();
    }

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        AppSetIdInfo info = deviceIdInfo;
        if (info == null) {
            return new Task<>(null, new IllegalStateException("No app set id: Play services are not available"));
        }
        return new Task<>(info, null);
    }
}
