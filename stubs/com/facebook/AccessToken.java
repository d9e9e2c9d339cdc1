// Stand-in for the Facebook SDK's AccessToken.
package com.facebook;

public class AccessToken {

    private final String token;
    private final long expires;

    /**
     * Unlike the SDK's constructor, this one takes only the token and an expiry in ms.
     */
    public AccessToken(String token, long expires) {
        this.token = token;
        this.expires = expires;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getToken() {
        return token;
    }
}
