// Stand-in for the VK ID SDK's VKCaptchaWebViewActivity (the SDK can't be had here): k(activity,
// token) is its R8 lambda that ends the captcha with the token: RESULT_OK with the token under
// "token", then finish.
package com.vk.id.captcha.web;

import android.app.Activity;
import android.content.Intent;

public class VKCaptchaWebViewActivity extends Activity {
    public static void k(VKCaptchaWebViewActivity activity, String token) {
        activity.setResult(RESULT_OK, new Intent().putExtra("token", token));
        activity.finish();
    }
}
