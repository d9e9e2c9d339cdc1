// Stand-in for the Facebook SDK's AccessToken, under the shrunk names FacebookHelper calls (i, e).
package com.facebook;

public class AccessToken {

    private final String token;
    private final long expires;

    public AccessToken(String token, long expires) {
        this.token = token;
        this.expires = expires;
    }

    // isExpired
    public boolean i() {
        return System.currentTimeMillis() >= expires;
    }

    // getToken
    public String e() {
        return token;
    }
}
