// Stand-in for the Yandex auth SDK's AuthSdkActivity (the SDK can't be had here). No Yandex app or
// login page can be reached here, so it signs no one in: it finishes at once with RESULT_CANCELED.
package com.yandex.authsdk.internal;

import android.app.Activity;
import android.os.Bundle;

public class AuthSdkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
