// Stand-in for url_launcher's WebViewActivity (io.flutter.plugins.urllauncher; the Flutter plugin
// can't be had here). As in the plugin, c is the activity's WebView, and onCreate opens popups
// through its chrome client and listens for the "close action" broadcast. That receiver and chrome
// client are the app's ActionReceiver(0, ·) and PopupWebChromeClient, which R8 merged the plugin's
// classes into.
package io.flutter.plugins.urllauncher;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;

import app.webview.ActionReceiver;
import app.webview.PopupWebChromeClient;

public class WebViewActivity extends Activity {
    public static final String ACTION_CLOSE = "close action";

    public WebView c;

    private final ActionReceiver closeReceiver = new ActionReceiver(0, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads nothing, unlike the plugin's activity, which loads the intent's url with its
        // headers and settings.
        c = new WebView(this);
        setContentView(c);
        c.getSettings().setSupportMultipleWindows(true);
        c.setWebChromeClient(new PopupWebChromeClient(this));
        registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE), Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
