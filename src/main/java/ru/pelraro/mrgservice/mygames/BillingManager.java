/*
 * Listens for the purchases-updated broadcast and forwards each one to the listener as an
 * OperationResult and a purchase list built by BillingHelper. connect and disconnect register and
 * unregister a single receiver instance. A synchronized flag guards both calls, so a repeated or
 * unmatched call does nothing, and broadcasts arrive only between connect and disconnect.
 */
package ru.pelraro.mrgservice.mygames;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class BillingManager {

    static final String ACTION_PURCHASES_UPDATED = "ru.mrgservice.mygames.billing.PURCHASES_UPDATED";

    private final Context context;
    private final OnPurchasesUpdatedListener listener;
    private final BillingBroadcastReceiver receiver;
    /**
     * The flag is needed because unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean isRegistered;

    BillingManager(@NonNull Context context, @NonNull OnPurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
        this.receiver = new BillingBroadcastReceiver();
    }

    final synchronized void connect() {
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_PURCHASES_UPDATED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 a dynamic receiver must declare whether it is exported, and
                // marking it not exported keeps other apps from delivering this action to it.
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            isRegistered = true;
        }
    }

    final synchronized void disconnect() {
        if (isRegistered) {
            context.unregisterReceiver(receiver);
            isRegistered = false;
        }
    }

    @NonNull
    final OnPurchasesUpdatedListener getPurchasesUpdatedListener() {
        return listener;
    }

    private final class BillingBroadcastReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            OperationResult result = BillingHelper.retrieveResult(intent);
            List<Purchase> purchases = BillingHelper.retrievePurchases(intent.getExtras());
            // The purchase list may be null when the intent has no valid purchase data.
            listener.onPurchasesUpdated(result, purchases);
        }
    }
}
