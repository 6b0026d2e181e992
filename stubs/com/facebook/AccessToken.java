// Stand-in for the Facebook SDK's AccessToken (com.facebook), which is not served: the token the
// cloud host signed the player in with (see CloudGameLoginHandler); none until then.
package com.facebook;

import java.util.Date;
import java.util.Set;

public class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
