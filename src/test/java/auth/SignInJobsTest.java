/*
 * Drives the app's sign-in and installer entry points through its Flutter method channels inside
 * Robolectric. Each test starts MainActivity and sends channel calls through the engine's Dart
 * executor. A recorder turns every success, error or notImplemented answer into a string. Results
 * of started activities are fed back with the ShadowActivity helpers, which lets tests check that
 * a pending call is answered only once its result arrives. Web login and Google sign-in are tested
 * by calling their WebViewClient and handler directly, and installer tests check the intents the
 * activity starts.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ping.AuthCallbackAdapter;

import com.quatetix.aurora.MainActivity;
import com.vk.id.AccessToken;
import com.vk.id.VKID;
import com.vk.id.VKIDAuthFail;
import com.yandex.authsdk.internal.AuthSdkActivity;
import com.yandex.authsdk.internal.WebViewLoginActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    private static final String AUTH = "com.quatetix.aurora/auth";
    private static final String INSTALLER = "com.quatetix.aurora/installer";
    private static final String FINISH = "https://yxcid.oauth.yandex.ru/auth/finish?platform=android";
    private static final String TOKEN = "com.yandex.authsdk.EXTRA_TOKEN";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /**
     * Formats a success as "ok " plus the value, an error as its code and message, and
     * notImplemented as that word, so tests can compare whole reply lists.
     */
    private static MethodChannel.Result recorder(List<String> replies) {
        return new MethodChannel.Result() {
            public void success(Object result) { replies.add("ok " + result); }
            public void error(String code, String message, Object details) { replies.add(code + " " + message); }
            public void notImplemented() { replies.add("notImplemented"); }
        };
    }

    /**
     * Replies are collected into a list because an answer may come later, for example after an
     * activity result, and the same list is checked again then.
     */
    private List<String> call(String channel, String method, Object args) {
        List<String> replies = new ArrayList<>();
        dart.invokeMethod(channel, method, args, recorder(replies));
        return replies;
    }

    @Test
    public void a1_vkIdInitialisedInMainProcessOnly() {
        Application app = RuntimeEnvironment.getApplication();
        VKID first = VKID.Companion.getInstance();
        // The application creates the VKID instance at startup with itself as the context.
        assertSame(app, first.context);
        // In a process whose name carries the ":vpn" suffix, onCreate must not set VKID up again,
        // so the instance is unchanged. In the main process it is replaced.
        ShadowApplication.setProcessName("com.quatetix.aurora:vpn");
        app.onCreate();
        assertSame(first, VKID.Companion.getInstance());
        ShadowApplication.setProcessName("com.quatetix.aurora");
        app.onCreate();
        assertNotSame(first, VKID.Companion.getInstance());
    }

    @Test
    public void s1_vkSignInRepliesTokenThroughAdapter() {
        // With an access token preset on the instance, the "vk" call is answered at once with the
        // token value.
        VKID.Companion.getInstance().setUpAuth(new AccessToken("vk-token"));
        assertEquals(List.of("ok vk-token"), call(AUTH, "vk", null));
        // The sign-in asks for exactly these two scopes.
        assertEquals(Set.of("vkid.personal_info", "email"), VKID.Companion.getInstance().getLastAuthParams().getScopes());
    }

    @Test
    public void vkFailureAndCancelReachResult() {
        // Without a preset token the call fails with FAILED and a fixed message.
        assertEquals(List.of("FAILED VK ID sign-in is not available here"), call(AUTH, "vk", null));
        List<String> replies = new ArrayList<>();
        // A Canceled fail passed through the adapter becomes the CANCELED code with a null
        // message.
        new AuthCallbackAdapter(recorder(replies)).onFail(new VKIDAuthFail.Canceled("closed"));
        assertEquals(List.of("CANCELED null"), replies);
    }

    @Test
    public void s2_yandexSignInStartsSdkAndRepliesToken() {
        List<String> replies = call(AUTH, "yandex", null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The activity starts the SDK activity for a result with request code 7301, and the same
        // code is used later to deliver a result with none pending.
        assertEquals(7301, started.requestCode);
        assertEquals(AuthSdkActivity.class.getName(), started.intent.getComponent().getClassName());
        // The options extras carry the configured client id and the login options value the code
        // sets; both classes are checked only through these fields.
        assertEquals("YOUR_YANDEX_CLIENT_ID", ((g2.e_2) started.intent.getSerializableExtra("com.yandex.authsdk.EXTRA_OPTIONS")).a);
        assertEquals(i2.e_2.NATIVE, ((g2.c_2) started.intent.getSerializableExtra("com.yandex.authsdk.EXTRA_LOGIN_OPTIONS")).a);
        // The call stays unanswered until the SDK activity returns.
        assertTrue(replies.isEmpty());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(TOKEN, new LoginToken("ya-token")));
        assertEquals(List.of("ok ya-token"), replies);
    }

    @Test
    public void yandexBusyAndEachResultOutcome() {
        List<String> first = call(AUTH, "yandex", null);
        // A second call while the first is pending gets BUSY at once; the first call is still
        // open.
        assertEquals(List.of("BUSY Yandex sign-in is already in progress"), call(AUTH, "yandex", null));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        String firstState = started.intent.getStringExtra("com.yandex.authsdk.EXTRA_STATE");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.yandex.authsdk.EXTRA_ERROR", new YandexAuthException("denied")));
        assertEquals(List.of("FAILED denied"), first);
        // Not OK, and OK with neither token nor exception, both cancel.
        Object[][] cancels = {{Activity.RESULT_CANCELED, new Intent().putExtra(TOKEN, new LoginToken("x"))}, {Activity.RESULT_OK, new Intent()}};
        for (Object[] outcome : cancels) {
            List<String> replies = call(AUTH, "yandex", null);
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            // Each sign-in sends a fresh state extra, so a new request never reuses the previous
            // value.
            assertNotEquals(firstState, next.intent.getStringExtra("com.yandex.authsdk.EXTRA_STATE"));
            shadowOf(activity).receiveResult(next.intent, (Integer) outcome[0], (Intent) outcome[1]);
            assertEquals(List.of("CANCELED null"), replies);
        }
        // With no sign-in waiting the result is dropped, and a new sign-in is not BUSY.
        shadowOf(activity).callOnActivityResult(7301, Activity.RESULT_OK, new Intent().putExtra(TOKEN, new LoginToken("late")));
        // The empty list shows the call is now waiting on its own activity, not refused as BUSY.
        assertTrue(call(AUTH, "yandex", null).isEmpty());
    }

    private WebViewLoginActivity startLoginPage() {
        // Starts the web login page with client options and state "st"; the redirect tests expect
        // that same state in the fragment.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebViewLoginActivity.class)
                .putExtra("com.yandex.authsdk.EXTRA_OPTIONS", new g2.e_2("cid", "oauth.yandex.ru", false))
                .putExtra("com.yandex.authsdk.EXTRA_STATE", "st");
        return Robolectric.buildActivity(WebViewLoginActivity.class, start).setup().get();
    }

    /**
     * A bare WebResourceRequest where only the URL and the main-frame flag vary; the rest is fixed
     * for the tests.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void s3_webLoginRedirectSetsResultAndFinishes() {
        WebViewLoginActivity login = startLoginPage();
        WebViewClient client = shadowOf(login.webView).getWebViewClient();
        // The finish URL with a token and the matching state is intercepted. The activity finishes
        // with RESULT_OK and the token in a parcelable extra.
        assertTrue(client.shouldOverrideUrlLoading(login.webView, FINISH + "#access_token=tok&state=st"));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("tok", ((LoginToken) shadowOf(login).getResultIntent().getParcelableExtra(TOKEN)).value);
    }

    @Test
    public void redirectMatchesOnlyFinishUrlOfMainFrame() {
        WebViewLoginActivity login = startLoginPage();
        WebViewClient client = shadowOf(login.webView).getWebViewClient();
        boolean[] stopped = {false};
        // A WebView subclass records stopLoading, so the test can see onPageStarted halt the
        // finish page.
        WebView view = new WebView(login) {
            @Override
            public void stopLoading() { stopped[0] = true; }
        };
        assertFalse(client.shouldOverrideUrlLoading(view, "https://oauth.yandex.ru/authorize?client_id=cid"));
        // The finish URL loaded in a sub-frame is not handled; only main-frame navigations count.
        assertFalse(client.shouldOverrideUrlLoading(view, request(FINISH + "#access_token=tok", false)));
        client.onPageStarted(view, "https://oauth.yandex.ru/authorize", null);
        assertFalse(stopped[0] || login.isFinishing());
        // Reaching the finish URL through onPageStarted also stops loading and finishes the
        // activity, which catches loads that do not pass through shouldOverrideUrlLoading.
        client.onPageStarted(view, FINISH + "#access_token=tok&state=st", null);
        assertTrue(stopped[0] && login.isFinishing());
        // An error fragment on the finish URL is still intercepted, so failures end the page too.
        assertTrue(client.shouldOverrideUrlLoading(view, request(FINISH + "#error=access_denied", true)));
    }

    @Test
    public void s4_googleSignInPluginParsesResultForPendingCallback() {
        // The handler is registered as the message handler for its channel and holds the activity
        // while it lives.
        GoogleSignInHandler handler = (GoogleSignInHandler) dart.getMessageHandler(o_2.CHANNEL);
        assertSame(activity, handler.activity);
        List<Object> outcomes = new ArrayList<>();
        handler.pendingCallback = outcomes::add;
        Intent data = new Intent().putExtra("authorization_result", new J0.a_2("access", "code", List.of("email")));
        // Result code 53294 carrying an authorization result extra is parsed into a
        // PlatformAuthResult and passed to the pending callback.
        shadowOf(activity).callOnActivityResult(53294, Activity.RESULT_OK, data);
        assertEquals(List.of(new PlatformAuthResult("access", "code", List.of("email"))), outcomes);
        // Destroying the activity clears the handler's activity and unregisters it from the
        // channel.
        controller.destroy();
        assertNull(handler.activity);
        assertNull(dart.getMessageHandler(o_2.CHANNEL));
    }

    @Test
    public void googleResultFailureAndOtherRequestCodes() {
        GoogleSignInHandler handler = (GoogleSignInHandler) dart.getMessageHandler(o_2.CHANNEL);
        List<Object> outcomes = new ArrayList<>();
        handler.pendingCallback = outcomes::add;
        // A different request code leaves the pending callback untouched.
        shadowOf(activity).callOnActivityResult(4242, Activity.RESULT_OK, new Intent());
        assertTrue(outcomes.isEmpty());
        // Request 53294 with no result extra returns false but still answers with a failure. The
        // message is prefixed with code 8, and the pending callback is cleared so it cannot be
        // answered twice.
        assertFalse(handler.onActivityResult(53294, Activity.RESULT_OK, new Intent()));
        a_2 failure = (a_2) outcomes.get(0);
        assertEquals(b_2.API_EXCEPTION, failure.type);
        assertEquals("8: no authorization result in the intent", failure.message);
        assertNull(handler.pendingCallback);
    }

    private File apk(File dir) throws Exception {
        File file = new File(dir, "update.apk");
        // Two arbitrary bytes are enough, because only the path and the file's existence matter to
        // the installer.
        Files.write(file.toPath(), new byte[] {1, 2});
        return file;
    }

    @Test
    public void i1_installOpensApkThroughFileProvider() throws Exception {
        File file = apk(activity.getCacheDir());
        assertEquals(List.of("ok true"), call(INSTALLER, "install", Map.of("path", file.getPath())));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The cache file is exposed through the FileProvider as a content URI under the
        // "apk_cache" path, with the APK MIME type.
        assertEquals("content://com.quatetix.aurora.apkprovider/apk_cache/update.apk", view.getDataString());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The read grant lets the installer open the content URI, and NEW_TASK is set alongside
        // it.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, view.getFlags());
    }

    @Test
    public void installerErrorsSettingsScreensAndCanInstall() throws Exception {
        assertEquals(List.of("ARG path missing"), call(INSTALLER, "install", Map.of()));
        String missing = new File(activity.getCacheDir(), "none.apk").getPath();
        assertEquals(List.of("NO_FILE apk not found: " + missing), call(INSTALLER, "install", Map.of("path", missing)));
        File outside = apk(Files.createTempDirectory("outside").toFile());
        // A file in a temp directory is outside every provider path and is refused with FAILED
        // before any intent is sent.
        assertTrue(call(INSTALLER, "install", Map.of("path", outside.getPath())).get(0).startsWith("FAILED file outside provider paths: "));
        // With activity checks on, Robolectric throws when no activity resolves an intent, so from
        // here on unresolved starts fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("FAILED", call(INSTALLER, "install", Map.of("path", apk(activity.getFilesDir()).getPath())).get(0).split(" ")[0]);
        // With nothing resolving the settings action, openInstallSettings answers false instead of
        // failing.
        assertEquals(List.of("ok false"), call(INSTALLER, "openInstallSettings", null));
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Settings";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES"), settings);
        assertEquals(List.of("ok true"), call(INSTALLER, "openInstallSettings", null));
        // When only the plain action resolves, it is started with no data.
        assertNull(shadowOf(activity).getNextStartedActivity().getData());
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:com.quatetix.aurora")), settings);
        assertEquals(List.of("ok true"), call(INSTALLER, "openInstallSettings", null));
        // Once the package-specific form resolves, it is used instead, carrying the app's package
        // URI.
        assertEquals("package:com.quatetix.aurora", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(List.of("ok false"), call(INSTALLER, "canInstall", null));
    }
}
