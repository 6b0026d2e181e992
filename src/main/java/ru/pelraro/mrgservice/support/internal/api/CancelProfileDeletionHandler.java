/*
 * Handles the server reply to a cancel-account-deletion request and reports the result to
 * MRGSMyComSupport.onCancelAccountDeletion. It tags the result with the ticket id read back from
 * the request's POST parameters. uploadFailed handles transport failures and always reports code
 * 1022. uploadFinished walks the JSON body through action, response, error and tickets: it uses
 * 1020 for malformed or error replies and 1023 for an empty tickets list, and passes a null error
 * on success.
 */
package ru.pelraro.mrgservice.support.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

/**
 * The private class that's intended to process cancelling account deletion requests.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class CancelProfileDeletionHandler implements MRGSTransferManager.MRGSTransferManagerDelegate {

    public static final String ACTION_LOCALE = "cancelProfileDeletion";
    public static final String ACTION_REMOTE = "support_cancelProfileDeletion";

    /**
     * Receives the outcome of every reply branch below.
     */
    public final MRGSMyComSupport support;

    /**
     * Creates instance of {@link CancelProfileDeletionHandler}.
     * @param support instance of {@link MRGSMyComSupport}.
     */
    public CancelProfileDeletionHandler(@NonNull final MRGSMyComSupport support) {
        this.support = support;
    }

    /**
     * The number at POST/ticketId; a missing path or another type gives -1.
     */
    private long findTicketId(@NonNull MRGSMap params) {
        try {
            // Casting to Number accepts Integer or Long: POST {"ticketId": 42} gives 42, while a
            // string "42" throws ClassCastException and gives -1.
            return ((Number) params.getFromPath("POST", "ticketId")).longValue();
        } catch (final Throwable ignored) {
        }
        return -1;
    }

    private void onFailure(final long ticketId, final int errorCode, final String errorMessage) {
        MRGSLog.d("MRGSMyGamesSupport#cancelAccountDeletion failed: " + errorMessage);
        this.support.onCancelAccountDeletion(ticketId, new MRGSError(errorCode, errorMessage));
    }

    @Override
    public void uploadFailed(final MRGSMap request, final String errorMessage, MRGSMap params) {
        MRGSLog.error("MRGSMyGamesSupport#cancelAccountDeletion failed: " + errorMessage);
        // The transport message is only logged; the caller always sees the generic "Request
        // error." text.
        this.support.onCancelAccountDeletion(findTicketId(params), new MRGSError(1022, "Request error."));

    }

    @Override
    public void uploadFinished(final String body, MRGSMap params) {
        final MRGSMap json = MRGSJson.mapWithString(body);
        // A body that does not parse to a map, or that has no "action" key, counts as not being a
        // response at all.
        if (json == null || json.valueForKey("action") == null) {
            onFailure(findTicketId(params), 1020, "error not a response");
        } else {
            // The value under "response" is expected to be a map; if it is not, the cast throws
            // out of this method.
            final MRGSMap response = (MRGSMap) json.get("response");
            if (response == null || response.isEmpty()) {
                final String errorMessage = "response is null";
                onFailure(findTicketId(params), 1020, errorMessage);
            } else if (response.containsKey("error")) {
                final String errorMessage = (String) response.get("error");
                // An "error" key whose value is null or empty is still a failure, reported as
                // "Unknown error.".
                onFailure(findTicketId(params), 1020, MRGSStringUtils.isEmpty(errorMessage) ? "Unknown error." : errorMessage);
            } else {
                // A missing "tickets" list gives 1020, while an empty list gives 1023; any
                // non-empty list counts as success, whatever it contains.
                final MRGSList tickets = (MRGSList) response.get("tickets");
                if (tickets == null) {
                    final String errorMessage = "response is empty";
                    onFailure(findTicketId(params), 1020, errorMessage);
                } else if (tickets.isEmpty()) {
                    final String errorMessage = "Ticket not found.";
                    onFailure(findTicketId(params), 1023, errorMessage);
                } else {
                    MRGSLog.d("MRGSMyGamesSupport#cancelAccountDeletion success");
                    // A null error is how the support object tells success apart from failure.
                    this.support.onCancelAccountDeletion(findTicketId(params), null);
                }
            }
        }

    }
}
