// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the signed-in user's token.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return !new Date().before(expires);
    }
}
