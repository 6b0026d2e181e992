// Stand-in for Login with Amazon's AuthorizeResult (…api.authorization), not served: the access
// token a sign-in or a token call gave, or null when none is signed in.
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {
    private final String accessToken;

    AuthorizeResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
