/*
 * Collects purchase-flow step lines in one shared list and ships them as a single "bank_pay_log"
 * request. log appends under a lock on the list, and sendToServer snapshots and clears it under
 * the same lock, so each line goes out in at most one report.
 */
package ru.pelraro.mrgservice;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The log of the purchase flow's steps. When a purchase fails, it goes to the service's server
 * with the reason, once.
 */
final class MRGSPayLog {
    private static final MRGSPayLog INSTANCE = new MRGSPayLog();

    private final List<String> lines = new ArrayList<>();

    static MRGSPayLog instance() {
        return INSTANCE;
    }

    static void log(String step, String text, @Nullable MRGSPurchaseItem item) {
        // E.g. step "pay", text "started" and an item with sku "gold" give "pay: started (gold)".
        String line = step + ": " + text + (item != null ? " (" + item.getSku() + ")" : "");
        MRGSLog.d("MRGSPayLog " + line);
        synchronized (INSTANCE.lines) {
            INSTANCE.lines.add(line);
        }
    }

    void sendToServer(String reason) {
        MRGSMap get = new MRGSMap();
        get.put("action", "bank_pay_log");
        MRGSMap post = new MRGSMap();
        post.put("reason", reason);
        synchronized (lines) {
            // Lines logged after this snapshot stay in the list for the next report.
            post.put("log", new ArrayList<>(lines));
            lines.clear();
        }
        MRGSMap sendingParams = new MRGSMap();
        sendingParams.put("DONT_RESEND", true);
        MRGSMap request = new MRGSMap();
        request.put("GET", get);
        request.put("POST", post);
        request.put("SENDING_PARAMS", sendingParams);
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
