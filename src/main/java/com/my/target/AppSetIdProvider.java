/*
 * Reports the app set id and its scope as the "asid" and "asis" params, first from the cached
 * store and then from Google Play services. collectData reads the cached values and adds them
 * right away. It then requests fresh info on ThreadUtils.executor. The success callback compares
 * the fresh info with the values read earlier, and it caches and re-adds only what changed.
 */
package com.my.target;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

public final class AppSetIdProvider extends ParamCollector {

    /**
     * Set before the request is made, so each instance collects once, even if that attempt failed.
     */
    public boolean collectStarted = false;

    @androidx.annotation.WorkerThread
    @Override
    public void collectData(@androidx.annotation.NonNull Context context) {
        if (ThreadUtils.isMainThread()) {
            Logger.log("AppSetIdProvider: You must not call collectData method from main thread");
            return;
        }

        if (collectStarted) {
            return;
        }

        collectStarted = true;
        final AppSetIdStore store = AppSetIdStore.getInstance(context);
        final String uid = store.getAppSetId();
        final int scope = store.getAppSetScope();

        if (!TextUtils.isEmpty(uid)) {
            addParam("asid", uid);
        }

        // A scope of -1 is treated as nothing cached and is not reported.
        if (scope != -1) {
            addParam("asis", String.valueOf(scope));
        }

        try {
            // Exceptions thrown while getting the client or task are caught below. Failures of the
            // task itself go unhandled, so the cached params stay as they are.
            AppSet.getClient(context).getAppSetIdInfo().addOnSuccessListener(ThreadUtils.executor, new OnSuccessListener<AppSetIdInfo>() {
                @Override
                public void onSuccess(AppSetIdInfo info) {
                    updateAppSetId(scope, store, uid, info);
                }
            });
        }
        catch (Throwable t) {
            Logger.log("AppSetIdProvider: error occurred while trying to access app set id info");
        }
    }

    // Stores and reports the scope and id only when they differ from the cached values
    private void updateAppSetId(int lastScope, AppSetIdStore store,
                                String lastId,
                                AppSetIdInfo info) {
        final int newScope = info.getScope();

        if (newScope != lastScope) {
            store.setAppSetScope(newScope);
            Logger.log("AppSetIdProvider: new scope value has been received: " + newScope);
            addParam("asis", String.valueOf(newScope));
        }

        final String newUid = info.getId();

        // When nothing was cached, lastId may be null or empty, so any received id counts as new.
        if (!newUid.equals(lastId)) {
            store.setAppSetId(newUid);
            addParam("asid", newUid);
            Logger.log("AppSetIdProvider: new id value has been received: " + newUid);
        }
    }
}
