// Stand-in for the VK SDK's VKApiResponseParser (com.vk.api.sdk), which is not served.
package com.vk.api.sdk;

import com.vk.api.sdk.exceptions.VKApiException;

public interface VKApiResponseParser<T> {
    T parse(String response) throws VKApiException;
}
