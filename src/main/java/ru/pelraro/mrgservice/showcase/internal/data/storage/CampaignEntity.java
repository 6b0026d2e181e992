/*
 * Holds a campaign's id and recipient id as an unchangeable value. It can be built from a Campaign
 * or read from a JSONObject, and it writes back to JSON under the same two keys. Equality and hash
 * code cover both fields, so a HashSet of these entities keeps only one copy of each id and
 * recipient pair.
 */
package ru.pelraro.mrgservice.showcase.internal.data.storage;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.showcase.internal.data.Campaign;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class CampaignEntity {

    /**
     * These keys are shared by the JSON constructor and toJson, and both must use the same names
     * for a saved entity to read back.
     */
    static final String J_ID = "id";
    static final String J_RECIPIENT_ID = "recipient_id";

    @NonNull
    private final String id;

    private final int recipientId;

    @NonNull
    public static CampaignEntity fromCampaign(@NonNull Campaign campaign) {
        return new CampaignEntity(campaign);
    }

    @NonNull
    public static CampaignEntity fromJson(@NonNull JSONObject json) throws JSONException {
        return new CampaignEntity(json);
    }

    private CampaignEntity(@NonNull Campaign campaign) {
        this.id = campaign.getId();
        this.recipientId = campaign.getRecipientId();
    }

    private CampaignEntity(@NonNull JSONObject json) throws JSONException {
        // getString and getInt throw JSONException when a key is missing or cannot be converted,
        // so a partial object produces no entity at all.
        this.id = json.getString(J_ID);
        this.recipientId = json.getInt(J_RECIPIENT_ID);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CampaignEntity entity = (CampaignEntity) o;

        if (recipientId != entity.recipientId)
            return false;
        return id.equals(entity.id);
    }

    @NonNull
    public String getId() {
        return id;
    }

    public int getRecipientId() {
        return recipientId;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination. For example, id "a" (hash 97) with recipientId
        // 5 gives 31*97+5 = 3012.
        int result = id.hashCode();
        result = 31 * result + recipientId;
        return result;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(J_ID, id);
        json.put(J_RECIPIENT_ID, recipientId);
        return json;
    }
}
