// Stand-in for the AndroidX localbroadcastmanager library (not served here): hands Intents to the
// receivers registered in this process whose filter matches, later on the main looper.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * One instance per application; a new application (as in a new test) gets a new one.
     */
    @NonNull
    public static synchronized LocalBroadcastManager getInstance(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new LocalBroadcastManager(appContext);
        }
        return instance;
    }

    public synchronized void registerReceiver(@NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    /**
     * Returns whether any receiver matched. A receiver unregistered before delivery gets nothing.
     */
    public boolean sendBroadcast(@NonNull final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (this) {
            String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
            for (int i = 0; i < receivers.size(); i++) {
                if (!targets.contains(receivers.get(i)) && filters.get(i).match(intent.getAction(), type,
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    targets.add(receivers.get(i));
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    boolean registered;
                    synchronized (LocalBroadcastManager.this) {
                        // A receiver that is unregistered and registered again before delivery
                        // still gets the Intent here, since only membership is checked; the
                        // library marks the old registration dead and skips it.
                        registered = receivers.contains(receiver);
                    }
                    if (registered) {
                        receiver.onReceive(appContext, intent);
                    }
                }
            }
        });
        return true;
    }
}
