/*
 * Loads the current user's friends as MRGSUser objects through two sequential VK calls.
 * friends.get returns the friend IDs, then users.get fetches profile fields for those IDs joined
 * by commas. Both parsers turn malformed JSON into an empty list, and an empty ID list ends the
 * command before the second call.
 */
package ru.pelraro.mrgservice.vk.requests;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.vk.data.Utility;

/**
 * Request to vk api to get friends list.
 */
public class RqFriends extends ApiCommand<List<MRGSUser>> {

    // Methods names on vk api
    private static final String FRIENDS = "friends.get";
    /**
     * users.get is called with the same field list as RqUsersInfo, so both return users with the
     * same data filled in.
     */
    private static final String USERS = "users.get";

    /**
     * Network and API errors from either execute call propagate as the declared exceptions; only
     * JSON shape problems are absorbed by the parsers.
     */
    @Override
    protected List<MRGSUser> onExecute(@NotNull VKApiManager vkApiManager) throws InterruptedException, IOException, VKApiException {
        // Get friends
        List<String> friendIds = vkApiManager.execute(new VKMethodCall.Builder()
                .method(FRIENDS)
                .version(vkApiManager.getConfig().getVersion())
                .build(), new FriendsParser());
        // ...and exit fast if friends not received
        if (friendIds.isEmpty())
            return Collections.emptyList();
        // Get friends info
        return vkApiManager.execute(new VKMethodCall.Builder()
                .method(USERS)
                .args("fields", "photo_400,screen_name,sex,bdate")
                .args("user_ids", MRGSStringUtils.join(friendIds, ","))
                .version(vkApiManager.getConfig().getVersion())
                .build(), new UsersParser());
    }

    /**
     * Parses a users.get reply whose response field is an array of user objects, converting each
     * element in order through Utility.vkJsonUserToMRGSUser.
     */
    private static class UsersParser implements VKApiResponseParser<List<MRGSUser>> {

        @Override
        public List<MRGSUser> parse(String response) throws VKApiException {
            try {
                final JSONArray rawUsers = new JSONObject(response).getJSONArray("response");
                // Fill result with info
                final List<MRGSUser> result = new ArrayList<>(rawUsers.length());
                for (int i = 0; i < rawUsers.length(); i++) {
                    final JSONObject vkuser = rawUsers.getJSONObject(i);
                    final MRGSUser mrgsUser = Utility.vkJsonUserToMRGSUser(vkuser);
                    result.add(mrgsUser);
                }
                return result;
            } catch (JSONException ex) {
                return Collections.emptyList();
            }
        }
    }

    /**
     * Parser to get friends ID's from response
     */
    private static class FriendsParser implements VKApiResponseParser<List<String>> {

        @Override
        public List<String> parse(@NotNull String response) {
            try {
                // The IDs sit under response.items. Each numeric ID becomes a string so the IDs
                // can be joined into user_ids, e.g. [1, 5] becomes "1,5".
                final JSONArray items = new JSONObject(response)
                        .getJSONObject("response")
                        .getJSONArray("items");
                final List<String> result = new ArrayList<>(items.length());
                for (int i = 0; i < items.length(); i++)
                    result.add(String.valueOf(items.getInt(i)));
                return result;
            } catch (JSONException ex) {
                // Exit fast on any error
                return Collections.emptyList();
            }
        }
    }
}
