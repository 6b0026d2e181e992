// Stand-in for the VK SDK's VKRequest (com.vk.api.sdk.requests), which is not served: one API
// method whose JSON reply the subclass parses.
package com.vk.api.sdk.requests;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException;
import com.vk.api.sdk.internal.ApiCommand;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.LinkedHashMap;

public abstract class VKRequest<T> extends ApiCommand<T> {
    private final String method;
    private final String version;
    private final Map<String, String> params = new LinkedHashMap<>();

    public VKRequest(String method, String version) {
        this.method = method;
        this.version = version;
    }

    public void addParam(String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }

    public void addParam(String name, int value) {
        params.put(name, String.valueOf(value));
    }

    public abstract T parse(JSONObject response) throws Exception;

    @Override
    protected T onExecute(VKApiManager manager) throws InterruptedException, IOException, VKApiException {
        VKMethodCall.Builder call = new VKMethodCall.Builder().method(method)
                .version(version != null ? version : manager.getConfig().getVersion());
        for (Map.Entry<String, String> param : params.entrySet()) {
            call.args(param.getKey(), param.getValue());
        }
        return manager.execute(call.build(), response -> {
            try {
                return parse(new JSONObject(response));
            } catch (Exception e) {
                throw new VKApiIllegalResponseException(e);
            }
        });
    }
}
