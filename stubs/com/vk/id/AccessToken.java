// Stand-in for the VK ID SDK's AccessToken (the SDK can't be had here): the token string.
package com.vk.id;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
