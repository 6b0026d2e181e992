package ru.pelraro.mrgservice.support;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about ticket in support sections.
 */
public final class MRGSMyGamesSupportTicket {

    /**
     * Keys read from the ticket JSON; renaming one breaks parsing of every ticket.
     */
    private static final String J_ID = "id";
    private static final String J_MASK = "mask";
    private static final String J_DATELINE = "dateline";
    private static final String J_CANCEL = "cancel_to";

    private final long id;
    @NonNull
    private final String mask;
    /**
     * Both timestamps hold milliseconds, ready for comparison with System.currentTimeMillis.
     */
    private final long createdAt;
    private final long cancelUntil;

    /**
     * All four keys are required; a missing or non-numeric value throws JSONException.
     */
    private MRGSMyGamesSupportTicket(@NonNull final JSONObject json) throws JSONException {
        id = json.getLong(J_ID);
        mask = json.getString(J_MASK);
        // Times arrive in seconds and are kept in milliseconds, e.g. 1500 becomes 1500000.
        createdAt = json.getLong(J_DATELINE) * 1000;
        cancelUntil = json.getLong(J_CANCEL) * 1000;
    }

    /**
     * Creates {@link MRGSMyGamesSupportTicket} instance from JSON.
     * @param json JSON with ticket's field.
     * @return ticket instance.
     * @throws JSONException an exception of JSON parsing.
     */
    @NonNull
    public static MRGSMyGamesSupportTicket from(@NonNull final JSONObject json) throws JSONException {
        return new MRGSMyGamesSupportTicket(json);
    }

    /**
     * @return the maximum date when the ticket can be cancelled.
     */
    public long getCancelUntil() {
        return cancelUntil;
    }

    /**
     * @return the date when ticket was created.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * @return ticket id.
     */
    public long getId() {
        return id;
    }

    /**
     * Ticket value is mask.
     * @return mask
     */
    @NonNull
    public String getMask() {
        return mask;
    }

    @Override
    public String toString() {
        return "MRGSMyGamesSupportTicket{" +
                "id=" + id +
                ", mask='" + mask + '\'' +
                ", createdAt=" + createdAt +
                ", cancelUntil=" + cancelUntil +
                '}';
    }
}
