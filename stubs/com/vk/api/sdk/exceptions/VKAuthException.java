// Stand-in for the VK SDK's VKAuthException (com.vk.api.sdk.exceptions), which is not served: a
// failed sign-in, with its code and the error it reported.
package com.vk.api.sdk.exceptions;

public class VKAuthException extends Exception {
    private final int webViewError;
    private final String authError;

    public VKAuthException(int webViewError, String authError) {
        super("VK sign-in failed" + (authError != null ? ": " + authError : ""));
        this.webViewError = webViewError;
        this.authError = authError;
    }

    public int getWebViewError() {
        return webViewError;
    }

    public String getAuthError() {
        return authError;
    }
}
