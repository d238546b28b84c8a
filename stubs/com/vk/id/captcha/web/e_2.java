// Stand-in for the VK ID captcha page's JavaScript bridge (the SDK can't be had here; R8 name
// com.vk.id.captcha.web.e_2): b(message, bridge) hands a message the page posted to onMessage.
package com.vk.id.captcha.web;

import org.json.JSONObject;

public abstract class e_2 {
    public abstract void onMessage(JSONObject message);

    public static void b(JSONObject message, e_2 bridge) {
        bridge.onMessage(message);
    }
}
