// Stand-in for the VK SDK's VKTokenExpiredHandler (com.vk.api.sdk), which is not served.
package com.vk.api.sdk;

public interface VKTokenExpiredHandler {
    void onTokenExpired();
}
