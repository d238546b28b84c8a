/*
 * WebView client with roles set by mode: in mode 0 it serves a popup window and sends each
 * request-based navigation to the opening activity's c, and otherwise it watches a web login for
 * its finish redirect. handleAuthRedirect sets the activity result from the login handler and
 * finishes the activity when a URL matches; both URL overloads and onPageStarted route through it
 * in mode 1, so the redirect is caught by whichever callback sees it.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import auth.AuthOptions;

import com.yandex.authsdk.internal.WebViewLoginActivity;

import checks.Preconditions;

import login.RedirectHandler;

import java.util.Arrays;

public final class AuthWebViewClient extends WebViewClient {
    public final int mode;
    public final Object activity;

    public AuthWebViewClient(int mode, Object activity) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Returns true only when the URL matched and the activity is finishing; a null login handler
     * or null options throws instead of returning.
     */
    public boolean handleAuthRedirect(String str) {
        RedirectHandler loginHandler = ((WebViewLoginActivity) this.activity).loginHandler;
        if (loginHandler != null) {
            AuthOptions options = ((WebViewLoginActivity) this.activity).options;
            if (options == null) {
                Preconditions.throwUninitialized("options");
                throw null;
            } else if (str.startsWith(String.format("https://yx%s.%s/auth/finish?platform=android", Arrays.copyOf(new Object[]{options.clientId, options.domain}, 2)))) {
                Uri parse = Uri.parse(str);
                Preconditions.checkNotNullValue(parse, "parse(url)");
                ((WebViewLoginActivity) this.activity).setResult(-1, loginHandler.buildResult(parse));
                ((WebViewLoginActivity) this.activity).finish();
                return true;
            } else {
                return false;
            }
        } else {
            Preconditions.throwUninitialized("loginHandler");
            throw null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (this.mode) {
            case 1:
                Preconditions.checkNotNullArgument(view, "view");
                Preconditions.checkNotNullArgument(url, "url");
                return handleAuthRedirect(url);
            default:
                return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            // Returning true after forwarding means the popup WebView itself never navigates.
            case 0:
                ((PopupWebChromeClient) this.activity).activity.c.loadUrl(webResourceRequest.getUrl().toString());
                return true;
            default:
                Preconditions.checkNotNullArgument(webView, "view");
                Preconditions.checkNotNullArgument(webResourceRequest, "request");
                // Subframe requests return false and load normally; only top-level navigations can
                // end the login.
                if (!webResourceRequest.isForMainFrame()) {
                    return false;
                }
                String uri = webResourceRequest.getUrl().toString();
                Preconditions.checkNotNullValue(uri, "request.url.toString()");
                return handleAuthRedirect(uri);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (this.mode) {
            case 1:
                Preconditions.checkNotNullArgument(view, "view");
                Preconditions.checkNotNullArgument(url, "url");
                // On a match the activity is already finishing, and stopLoading halts the load
                // that has begun; otherwise the page loads as usual.
                if (handleAuthRedirect(url)) {
                    view.stopLoading();
                    return;
                } else {
                    super.onPageStarted(view, url, favicon);
                    return;
                }
            default:
                super.onPageStarted(view, url, favicon);
                return;
        }
    }
}
