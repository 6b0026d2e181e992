package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Turns the ad server's JSON into banners of type T.
 */
public abstract class BaseAdEngine<T> {

    @Nullable
    public abstract BannerContainer fillBanner(@NonNull JSONObject in, @NonNull AdRequestParams customParams, @NonNull AdConfig config, @NonNull Context context);

    @Nullable
    public abstract T loadBanners(@NonNull String slotId, @NonNull AdRequestParams customParams, @Nullable T cachedBanners,
                                  @NonNull AdConfig config, @NonNull AdRequest.RequestCallback callback, @NonNull AdRequest baseAdRequest,
                                  @Nullable List<String> hostList, @NonNull Context context);

    /**
     * Fetches the slot's ad JSON from the hosts in turn, as host + slotId + "/".
     *
     * @return the object of the first host that answers 200 with a JSON object, or null when none
     * does
     */
    @WorkerThread
    @Nullable
    public static JSONObject parseJson(@NonNull String slotId, @NonNull AdRequest.RequestCallback callback,
                                       @NonNull AdRequest baseAdRequest, @Nullable List<String> hostList) {
        if (hostList == null) {
            return null;
        }
        for (String host : hostList) {
            String url = host + slotId + "/";
            try {
                HttpURLConnection connection = DownloadManager.open(url);
                try (InputStream in = connection.getInputStream()) {
                    return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | JSONException e) {
                Logger.log("BaseAdEngine: no ad JSON from " + url + ": " + e);
            }
        }
        return null;
    }
}
