/*
 * Holds one roller ad block: an id, click and skip times in seconds, and an ordered list of
 * Campaign objects. It can be built from an MRGSMap of string values or from a stored
 * RollerAdsEntity, and written back to an MRGSMap with the same keys. That way
 * fromMRGSMap(toMRGSMap()) restores the id, times and campaigns as far as Campaign's own
 * conversion allows.
 */
package ru.pelraro.mrgservice.showcase.internal.data;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.showcase.internal.data.storage.CampaignEntity;
import ru.pelraro.mrgservice.showcase.internal.data.storage.RollerAdsEntity;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RollerAds
{
    private static final String TAG = "RollerAds";

    private static final String J_CAMPAIGNS = "campaigns";
    private static final String J_CLICK_TIME = "click_time";
    private static final String J_SKIP_TIME = "skip_time";
    private static final String J_ID = "id";

    private String id = "";
    private int clickTimeSeconds = 0;
    private int skipTimeSeconds = 0;
    /**
     * Starts as the immutable empty list, and only the factories replace it with an ArrayList.
     * removeCampaign can therefore only succeed on instances that received a campaigns list.
     */
    private List<Campaign> campaigns = Collections.emptyList();

    @NonNull
    public static RollerAds fromMRGSMap(@Nullable MRGSMap info)
    {
        RollerAds ads = new RollerAds();

        if (info != null)
        {
            ads.id = (String) info.get(J_ID);
            String clickTimeStr = (String) info.get(J_CLICK_TIME);
            String skipTimeStr = (String) info.get(J_SKIP_TIME);
            if (MRGSStringUtils.isNotEmpty(clickTimeStr))
            {
                ads.clickTimeSeconds = Integer.parseInt(clickTimeStr);
            }
            if (MRGSStringUtils.isNotEmpty(skipTimeStr))
            {
                ads.skipTimeSeconds = Integer.parseInt(skipTimeStr);
            }

            MRGSList campaigns = (MRGSList) info.get(J_CAMPAIGNS);
            StringBuilder campaignsIDs = new StringBuilder();
            if (campaigns != null)
            {
                ads.campaigns = new ArrayList<>(campaigns.size());

                for (Object campaignInfo : campaigns)
                {
                    Campaign campaign = Campaign.fromMRGSMap((MRGSMap) campaignInfo);
                    if (campaign != null)
                    {
                        // IDs are collected only for the log line, which ends with a trailing
                        // separator, e.g. "7, 9, ".
                        campaignsIDs.append(campaign.getId()).append(", ");
                        ads.campaigns.add(campaign);
                    }
                }
            }

            MRGSLog.vp(TAG + " campaigns: " + campaignsIDs);
        }

        return ads;
    }

    @NonNull
    public static RollerAds fromRollerAdsEntity(@NonNull RollerAdsEntity rollerAdsEntity)
    {
        RollerAds ads = new RollerAds();
        ads.id = rollerAdsEntity.getId();
        List<CampaignEntity> rollerCampaigns = rollerAdsEntity.getCampaigns();
        ads.campaigns = new ArrayList<>(rollerCampaigns.size());

        for (CampaignEntity campaign : rollerCampaigns)
        {
            ads.campaigns.add(Campaign.fromCampaignEntity(campaign));
        }

        return ads;
    }

    @NonNull
    public MRGSMap toMRGSMap()
    {
        MRGSMap map = new MRGSMap();

        if (id != null)
        {
            map.put(J_ID, id);
        }

        map.put(J_CLICK_TIME, String.valueOf(clickTimeSeconds));
        map.put(J_SKIP_TIME, String.valueOf(skipTimeSeconds));

        // An empty campaign list writes no campaigns key, and fromMRGSMap reads that back as an
        // empty list.
        if (campaigns.size() > 0)
        {
            MRGSList campaignsListMap = new MRGSList(campaigns.size());
            for (Campaign campaign : campaigns)
            {
                campaignsListMap.add(campaign.toMRGSMap());
            }
            map.put(J_CAMPAIGNS, campaignsListMap);
        }

        return map;
    }

    @NonNull
    public String getId()
    {
        return id == null ? "" : id;
    }

    public int getClickInSeconds()
    {
        return clickTimeSeconds;
    }

    public int getSkipSeconds()
    {
        return skipTimeSeconds;
    }

    @NonNull
    public List<Campaign> getCampaigns()
    {
        return new ArrayList<>(campaigns);
    }

    public int getCampaignsSize()
    {
        return campaigns.size();
    }

    @NonNull
    public Campaign removeCampaign(int position)
    {
        return campaigns.remove(position);
    }

}
