// Stand-in for the Facebook SDK's AccessToken: what a login hands to a Graph request.
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "AccessToken(" + token + ")";
    }
}
