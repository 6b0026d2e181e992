/*
 * Handles the server reply to a delete-profile request and reports to
 * MRGSMyComSupport.onRequestAccountDeletion. On success it passes a MRGSMyGamesSupportTicket built
 * from the reply's "ticket" object together with a null error. On failure it passes a null ticket
 * with an MRGSError: code 1022 for transport failures and 1020 for every malformed, error or
 * unparsable reply.
 */
package ru.pelraro.mrgservice.support.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.support.MRGSMyGamesSupportTicket;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

/**
 * The private class that's intended to process account deletion requests.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class DeleteProfileHandler implements MRGSTransferManager.MRGSTransferManagerDelegate {

    public static final String ACTION_LOCALE = "deleteProfile";
    public static final String ACTION_REMOTE = "support_deleteProfile";

    public final MRGSMyComSupport support;

    /**
     * Creates instance of {@link DeleteProfileHandler}.
     * @param support instance of {@link MRGSMyComSupport}.
     */
    public DeleteProfileHandler(@NonNull final MRGSMyComSupport support) {
        this.support = support;
    }

    private void onFailure(final int errorCode, final String errorMessage) {
        MRGSLog.d("MRGSMyGamesSupport#deleteProfile failed: " + errorMessage);
        this.support.onRequestAccountDeletion(null, new MRGSError(errorCode, errorMessage));
    }

    @Override
    public void uploadFailed(final MRGSMap request, final String errorMessage, MRGSMap params) {
        MRGSLog.d("MRGSMyGamesSupport#deleteProfile failed: " + errorMessage);
        // The transport message is only logged; the caller always gets the generic "Request
        // error." text.
        this.support.onRequestAccountDeletion(null, new MRGSError(1022, "Request error."));

    }

    @Override
    public void uploadFinished(final String body, MRGSMap params) {
        final MRGSMap json = MRGSJson.mapWithString(body);
        // A body that does not parse to a map, or that has no "action" key, is rejected before any
        // field is read.
        if (json == null || json.valueForKey("action") == null) {
            onFailure(1020, "error not a response");
        } else {
            final MRGSMap response = (MRGSMap) json.get("response");
            if (response == null || response.isEmpty()) {
                final String errorMessage = "response is null";
                onFailure(1020, errorMessage);
            } else if (response.containsKey("error")) {
                final String errorMessage = (String) response.get("error");
                // An "error" key with a null or empty value still fails, with "Unknown error." as
                // the message.
                onFailure(1020, MRGSStringUtils.isEmpty(errorMessage) ? "Unknown error." : errorMessage);
            } else {
                // The cast to MRGSMap must hold even though the variable is typed HashMap; a
                // missing or empty ticket is reported as "response is empty".
                final HashMap ticket = (MRGSMap) response.get("ticket");
                if (ticket == null || ticket.isEmpty()) {
                    final String errorMessage = "response is empty";
                    onFailure(1020, errorMessage);
                } else {
                    try {
                        // The ticket parser needs numeric id, dateline and cancel_to plus a mask
                        // string, and any missing or mistyped field raises JSONException; the
                        // seconds are multiplied by 1000, so a dateline of 1500 becomes 1500000
                        // ms.
                        final MRGSMyGamesSupportTicket checkTicket = MRGSMyGamesSupportTicket.from(new JSONObject(ticket));
                        MRGSLog.d("MRGSMyGamesSupport#deleteProfile - ticket was created: " + checkTicket.toString());
                        this.support.onRequestAccountDeletion(checkTicket, null);
                    } catch (final JSONException error) {
                        final String errorMessage = "Could not parse json: " + error;
                        onFailure(1020, errorMessage);
                    }
                }
            }
        }
    }
}
