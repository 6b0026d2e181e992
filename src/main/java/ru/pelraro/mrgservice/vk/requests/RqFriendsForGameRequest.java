/*
 * Wraps VK apps.getFriendsList and returns friend IDs as integers. The two factories differ only
 * in the type parameter, invite or request.
 */
package ru.pelraro.mrgservice.vk.requests;

import com.vk.api.sdk.requests.VKRequest;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request to get friends list
 */
public class RqFriendsForGameRequest extends VKRequest<List<Integer>> {

    /**
     * Create request type of [invite]
     */
    public static RqFriendsForGameRequest forInvite() {
        return new RqFriendsForGameRequest("invite");
    }

    public static RqFriendsForGameRequest forRequest() {
        return new RqFriendsForGameRequest("request");
    }

    private RqFriendsForGameRequest(@NotNull String type) {
        super("apps.getFriendsList", null);
        // With extended set to 0, the parser reads each item as a plain integer ID.
        addParam("extended", 0);
        addParam("type", type);
    }

    @Override
    public List<Integer> parse(@NotNull JSONObject response) throws Exception {
        // Unlike the friends and users parsers, a missing response or items field throws a
        // JSONException out of parse instead of giving an empty list.
        final JSONArray items = response.getJSONObject("response").getJSONArray("items");
        final List<Integer> result = new ArrayList<>(items.length());
        for (int i = 0; i < items.length(); i++)
            result.add(items.getInt(i));
        return result;
    }
}
