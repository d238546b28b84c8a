/*
 * Answers a page's request to open a new window by creating a fresh WebView whose client forwards
 * each navigation to the owning activity's c, then handing that view back through the transport
 * message.
 */
package app.webview;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import io.flutter.plugins.urllauncher.WebViewActivity;

public final class PopupWebChromeClient extends WebChromeClient {
    public final WebViewActivity activity;

    public PopupWebChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message successMessage) {
        AuthWebViewClient popupWebViewClient = new AuthWebViewClient(0, this);
        WebView popupWebView = new WebView(this.activity.c.getContext());
        popupWebView.setWebViewClient(popupWebViewClient);

        ((WebView.WebViewTransport) successMessage.obj).setWebView(popupWebView);
        successMessage.sendToTarget();
        return true;
    }
}
