package ru.pelraro.mrgservice.vk.requests;

import com.vk.api.sdk.requests.VKRequest;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.vk.MRGSVK;

/**
 * Request to vk api to post on a wall; the photos go as attachments. Gives the post id.
 */
public class RqPostOnWall extends VKRequest<Integer> {

    public RqPostOnWall(MRGSVK.MRGSVKPostOnWall post) {
        super("wall.post", null);
        addParam("owner_id", post.getUserId());
        addParam("message", post.getMessage());
        addParam("friends_only", post.isFriendsOnly() ? 1 : 0);
        if (post.getPhotoUris() != null) {
            addParam("attachments", MRGSStringUtils.join(post.getPhotoUris(), ","));
        }
    }

    @Override
    public Integer parse(@NotNull JSONObject response) throws Exception {
        return response.getJSONObject("response").getInt("post_id");
    }
}
