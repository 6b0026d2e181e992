// Stand-in for the VK SDK's VKApiException (com.vk.api.sdk.exceptions), which is not served.
package com.vk.api.sdk.exceptions;

public class VKApiException extends Exception {
    public VKApiException(String message) {
        super(message);
    }

    public VKApiException(Throwable cause) {
        super(cause);
    }
}
