/*
 * Sends one VK apps.sendRequest to a single user, typed invite or request by the flag, and returns
 * the integer response, or -1 when it is absent.
 */
package ru.pelraro.mrgservice.vk.requests;

import com.vk.api.sdk.requests.VKRequest;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Request to vk api to send game invite
 */
public class RqGameRequest extends VKRequest<Integer> {

    public RqGameRequest(int targetId, String text, boolean isInvite) {
        super("apps.sendRequest", null);
        addParam("user_id", targetId);
        addParam("type", isInvite ? "invite" : "request");
        addParam("text", text);
        addParam("separate", 1);
    }

    @Override
    public Integer parse(@NotNull JSONObject response) throws Exception {
        return response.optInt("response", -1);
    }
}
