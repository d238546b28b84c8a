// Stand-in for the Yandex auth SDK's WebViewLoginActivity (the SDK can't be had here): a WebView
// whose client is the app's AuthWebViewClient in mode 1, with the options and redirect handler taken
// from the start intent (EXTRA_OPTIONS, EXTRA_STATE). It loads no login page.
package com.yandex.authsdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import app.webview.AuthWebViewClient;
import auth.AuthOptions;
import login.RedirectHandler;

public class WebViewLoginActivity extends Activity {
    public RedirectHandler loginHandler;
    public AuthOptions options;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        g2.e_2 sdkOptions = (g2.e_2) intent.getSerializableExtra("com.yandex.authsdk.EXTRA_OPTIONS");
        if (sdkOptions != null) {
            options = new AuthOptions(sdkOptions.a, sdkOptions.c);
        }
        loginHandler = new RedirectHandler(intent.getStringExtra("com.yandex.authsdk.EXTRA_STATE"));
        webView = new WebView(this);
        webView.setWebViewClient(new AuthWebViewClient(1, this));
        setContentView(webView);
    }
}
