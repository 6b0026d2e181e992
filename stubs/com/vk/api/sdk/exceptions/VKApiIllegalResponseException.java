// Stand-in for the VK SDK's VKApiIllegalResponseException (com.vk.api.sdk.exceptions), which is
// not served: a reply that does not parse.
package com.vk.api.sdk.exceptions;

public class VKApiIllegalResponseException extends VKApiException {
    public VKApiIllegalResponseException(Throwable cause) {
        super(cause);
    }
}
