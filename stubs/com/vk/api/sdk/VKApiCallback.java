// Stand-in for the VK SDK's VKApiCallback (com.vk.api.sdk), which is not served.
package com.vk.api.sdk;

public interface VKApiCallback<T> {
    void success(T result);

    void fail(Exception error);
}
