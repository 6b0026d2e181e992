// Stand-in for the VK SDK's VKApiConfig (com.vk.api.sdk), which is not served: the API version.
package com.vk.api.sdk;

public class VKApiConfig {
    public String getVersion() {
        return "5.131";
    }
}
