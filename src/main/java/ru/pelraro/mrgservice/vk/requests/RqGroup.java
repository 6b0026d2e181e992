/*
 * Builds VK group membership calls for checking, joining and leaving. All three share one
 * constructor and one parser, which reads a response of 1 as true and anything else, including a
 * missing field, as false.
 */
package ru.pelraro.mrgservice.vk.requests;

import com.vk.api.sdk.requests.VKRequest;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Request to vk api to check, join or leave group membership
 */
public class RqGroup extends VKRequest<Boolean> {

    public static RqGroup isGroupMember(String groupId) {
        return new RqGroup("groups.isMember", groupId);
    }

    public static RqGroup joinGroup(String groupId) {
        return new RqGroup("groups.join", groupId);
    }

    public static RqGroup leaveGroup(String groupId) {
        return new RqGroup("groups.leave", groupId);
    }

    private RqGroup(@NotNull String method, String groupId) {
        super(method, null);
        // groupId must be a decimal integer string; otherwise Integer.parseInt throws
        // NumberFormatException while the request is being built.
        addParam("group_id", Integer.parseInt(groupId));
    }

    @Override
    public Boolean parse(@NotNull JSONObject response) throws Exception {
        return response.optInt("response", 0) == 1;
    }
}
