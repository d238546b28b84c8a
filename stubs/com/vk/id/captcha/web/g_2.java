// Stand-in for the VK ID captcha page's WebViewClient (the SDK can't be had here; R8 name
// com.vk.id.captcha.web.g_2): c(client, error) hands a page load error to onError.
package com.vk.id.captcha.web;

import android.webkit.WebResourceError;

public abstract class g_2 {
    public abstract void onError(WebResourceError error);

    public static void c(g_2 client, WebResourceError error) {
        client.onError(error);
    }
}
