/*
 * Calls VK apps.deleteAppRequests with no parameters and returns the integer response, or -1 when
 * that field is missing or not numeric.
 */
package ru.pelraro.mrgservice.vk.requests;

import com.vk.api.sdk.requests.VKRequest;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Request for delete invitation
 */
public class RqDeleteGameRequest extends VKRequest<Integer> {

    public RqDeleteGameRequest() {
        super("apps.deleteAppRequests", null);
    }

    @Override
    public Integer parse(@NotNull JSONObject jsonObject) throws Exception {
        return jsonObject.optInt("response", -1);
    }
}
