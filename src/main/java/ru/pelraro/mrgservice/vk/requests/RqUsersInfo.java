/*
 * Fetches profile data for one or several VK users through users.get and converts each returned
 * object to an MRGSUser.
 */
package ru.pelraro.mrgservice.vk.requests;

import com.vk.api.sdk.requests.VKRequest;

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
 * Request to vk api to get player info
 */
public class RqUsersInfo extends VKRequest<List<MRGSUser>> {

    private final static String METHOD = "users.get";

    public RqUsersInfo(String userId) {
        this(Collections.singletonList(userId));
    }

    public RqUsersInfo(List<String> userIds) {
        super(METHOD, null);
        // IDs are sent as one comma-joined string, so ["1", "5"] becomes user_ids=1,5. The field
        // list matches RqFriends.
        addParam("user_ids", MRGSStringUtils.join(userIds, ","));
        addParam("fields", "photo_400,screen_name,sex,bdate");
    }

    @Override
    public List<MRGSUser> parse(@NotNull JSONObject response) throws Exception {
        try {
            JSONArray rawUsers = response.getJSONArray("response");
            List<MRGSUser> result = new ArrayList<>(rawUsers.length());
            for (int i = 0; i < rawUsers.length(); i++) {
                JSONObject vkuser = rawUsers.getJSONObject(i);
                MRGSUser mrgsuser = Utility.vkJsonUserToMRGSUser(vkuser);
                result.add(mrgsuser);
            }
            return result;
        } catch (JSONException ex) {
            return Collections.emptyList();
        }
    }
}
