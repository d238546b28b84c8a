// Stand-in for a VK ID captcha internal (the VK ID SDK can't be had here; R8 name
// com.vk.id.captcha.c.f_2): a(session, list) hands the collected list to the session.
package com.vk.id.captcha.c;

import captcha.CaptchaSession;

import java.util.ArrayList;

public final class f_2 {
    private f_2() {
    }

    public static void a(CaptchaSession session, ArrayList results) {
        session.onResult(results);
    }
}
