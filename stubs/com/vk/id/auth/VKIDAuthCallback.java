// Stand-in for the VK ID SDK's VKIDAuthCallback (the SDK can't be had here): the outcome of
// VKID.authorize.
package com.vk.id.auth;

import com.vk.id.AccessToken;
import com.vk.id.VKIDAuthFail;

public interface VKIDAuthCallback {
    void onAuth(AccessToken accessToken);

    void onFail(VKIDAuthFail fail);
}
