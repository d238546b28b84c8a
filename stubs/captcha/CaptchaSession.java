// Stand-in for a VK ID captcha session (the VK ID SDK can't be had here): onResult receives the list
// a captcha step collected.
package captcha;

import java.util.ArrayList;

public interface CaptchaSession {
    void onResult(ArrayList results);
}
