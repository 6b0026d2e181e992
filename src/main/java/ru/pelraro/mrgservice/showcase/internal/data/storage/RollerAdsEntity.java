/*
 * Stores one roller's id, a timestamp and a set of campaign entities, and converts between the
 * RollerAds model, a JSONObject and back. The campaigns live in a HashSet that relies on
 * CampaignEntity equality. Adding a campaign that is already present changes nothing, and
 * getCampaigns returns a copy whose order is not fixed. ShowcaseStorage keeps a list of these
 * entities as its shown-roller history.
 */
package ru.pelraro.mrgservice.showcase.internal.data.storage;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.showcase.internal.data.Campaign;
import ru.pelraro.mrgservice.showcase.internal.data.RollerAds;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RollerAdsEntity {

    static final String J_ID = "id";
    static final String J_TIMESTAMP = "timestamp";
    static final String J_CAMPAIGNS = "campaigns";

    private final String id;
    /**
     * Identical id and recipient pairs collapse to a single element here, so merging the same
     * campaigns twice does not grow the set.
     */
    private final Set<CampaignEntity> campaigns = new HashSet<>();
    /**
     * Stays 0 for entities built from RollerAds until setTimestamp is called.
     */
    private long timestamp = 0L;

    @NonNull
    public static RollerAdsEntity fromJson(@NonNull JSONObject json) throws JSONException {
        return new RollerAdsEntity(json);
    }

    @NonNull
    public static RollerAdsEntity fromRollerAds(@NonNull RollerAds rollerAds) {
        return new RollerAdsEntity(rollerAds);
    }

    private RollerAdsEntity(@NonNull RollerAds rollerAds) {
        this.id = rollerAds.getId();

        for (Campaign campaign : rollerAds.getCampaigns()) {
            campaigns.add(CampaignEntity.fromCampaign(campaign));
        }
    }

    private RollerAdsEntity(@NonNull JSONObject json) throws JSONException {
        this.id = json.getString(J_ID);
        // optLong falls back to 0 when the key is absent, so stored objects without a timestamp
        // still load, and they count as the oldest when the history is trimmed.
        this.timestamp = json.optLong(J_TIMESTAMP, 0);

        // The campaigns array is required, and a missing one fails the whole entity. A single
        // malformed campaign inside it is only logged and skipped.
        JSONArray array = json.getJSONArray(J_CAMPAIGNS);
        for (int i = 0; i < array.length(); i++) {
            try {
                this.campaigns.add(CampaignEntity.fromJson(array.getJSONObject(i)));
            } catch (JSONException exception) {
                MRGSLog.error("RollerAdsEntity.init(json) exception", exception);
            }
        }
    }

    /**
     * Merges into the existing set, and campaigns equal to ones already held are ignored.
     */
    public void addCampaigns(@NonNull List<CampaignEntity> campaigns) {
        this.campaigns.addAll(campaigns);
    }

    @NonNull
    public List<CampaignEntity> getCampaigns() {
        // Returns a new list, so callers cannot change the set through it.
        return new ArrayList<>(campaigns);
    }

    @NonNull
    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(J_ID, id);
        json.put(J_TIMESTAMP, timestamp);

        JSONArray array = new JSONArray();
        for (CampaignEntity campaign : campaigns) {
            array.put(campaign.toJson());
        }
        json.put(J_CAMPAIGNS, array);

        return json;
    }
}
