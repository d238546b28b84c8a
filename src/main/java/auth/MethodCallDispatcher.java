/*
 * Bridges several unrelated callback interfaces through one class: the kind field picks the
 * behavior, and the target field holds the object that behavior casts and uses. onMethodCall
 * serves three Flutter channels: APK install and install settings (kind 4); device info, server
 * ping, VPN start and stop, battery and notification permissions, app listing and status (kind 6);
 * and VK or Yandex sign-in (any other kind). The remaining entry points forward
 * credential-provider results, report authorization failures, unpack key-event replies, build
 * instances for Gson and protect VPN sockets.
 */
package auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.lifecycle.LifecycleOwnerKt;

import app.ping.DialerNetworkBinder;
import app.ping.ListFetcher;
import app.ping.PingResultRunner;
import app.ping.StatusFetcher;
import app.ping.VpnContext;
import app.ping.AuthCallbackAdapter;

import com.quatetix.aurora.AuroraVpnService;
import com.quatetix.aurora.MainActivity;
import com.quatetix.aurora.PingVpnService;
import com.vk.id.VKID;
import com.vk.id.auth.VKIDAuthParams;
import com.yandex.authsdk.internal.AuthSdkActivity;

import install.ApkInstaller;

import util.ValueHelpers;

import checks.Preconditions;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import libXray.DialerController;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.reflect.ReflectionHelper;

import io.flutter.plugin.common.BasicMessageChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one purpose. A method called on an instance whose kind it does not expect
 * still runs its default branch and casts target to that branch's type, so creators must pair kind
 * and target consistently.
 */
public final class MethodCallDispatcher implements k1.b_2, ObjectConstructor, MethodChannel.MethodCallHandler, DialerController, k1.c_2, BasicMessageChannel.Reply {
    /**
     * Selector read by a, construct and onMethodCall; b, reply and protectFd ignore it.
     */
    public final int kind;
    /**
     * Object the chosen behavior works on; its type depends on the entry point and kind, and only
     * the casts below check it, throwing ClassCastException on a mismatch.
     */
    public final Object target;

    public MethodCallDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Forwards obj to target. Kinds 9 and 10 hand it to the credential provider's static lambdas
     * with the target as first argument; kinds 11, 12 and every other kind call invoke on the
     * target.
     */
    @Override
    public void a(Object obj) {
        switch (this.kind) {
            case 9:
                CredentialProviderPlayServicesImpl.$r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc((O.c_2) this.target, obj);
                return;
            case 10:
                CredentialProviderPlayServicesImpl.$r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y((O.e_2) this.target, obj);
                return;
            case 11:
                ((P.e_2) this.target).invoke(obj);
                return;
            case 12:
                ((P.e_2) this.target).invoke(obj);
                return;
            default:
                ((T.a_2) this.target).invoke(obj);
                return;
        }
    }

    /**
     * Wraps exc's message, which may be null, in an AUTHORIZE_FAILURE value with no details, and
     * passes it with the target callback to W0.a_2.n.
     */
    @Override
    public void b(Exception exc) {
        W0.a_2.n((k_2) this.target, new a_2(b_2.AUTHORIZE_FAILURE, exc.getMessage(), null));
    }

    /**
     * Answers a key-event reply by reading its boolean handled field and passing it to c on the
     * inner target.
     */
    @Override
    public void reply(Object obj) {
        // The target here is another dispatcher whose own target receives the flag, so two objects
        // are unwrapped.
        MethodCallDispatcher dispatcher = (MethodCallDispatcher) this.target;
        // Stays false for a null reply, or when the JSON lacks a usable boolean handled key, so
        // the event counts as unhandled instead of throwing.
        boolean handled = false;
        if (obj != null) {
            try {
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((E3.a_2) dispatcher.target).c(handled);
    }

    /**
     * Instance factory for Gson. Kind 2 calls a stored no-arg Constructor; any other kind
     * allocates the stored Class without running a constructor, which leaves its fields at their
     * defaults.
     */
    @Override
    public Object construct() {
        if (this.kind != 2) {
            Class cls = (Class) this.target;
            try {
                return UnsafeAllocator.INSTANCE.newInstance(cls);
            } catch (Exception e) {
                throw new RuntimeException("Unable to create instance of " + cls + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
            }
        }
        Constructor constructor = (Constructor) this.target;
        try {
            // A null argument array is accepted for a constructor with zero parameters, so this
            // runs the no-arg constructor.
            return constructor.newInstance(null);
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e);
        } catch (InvocationTargetException e) {
            // The cause is unwrapped so the RuntimeException carries the exception the constructor
            // itself threw.
            throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
        }
    }

    /**
     * Passes the socket descriptor to VpnService.protect on the target service so that socket's
     * traffic bypasses the tunnel. The long is narrowed to int, and protect's boolean is returned
     * as is.
     */
    @Override
    public boolean protectFd(long fd) {
        return ((AuroraVpnService) this.target).protect((int) fd);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Shared outcome flag for the settings-screen and notification branches. 1 means an
        // activity was started or a request was sent, 0 means neither, and each branch turns it
        // into its boolean reply in its own way.
        int flag = 1;
        switch (this.kind) {
            // APK installer channel; every path below ends in break, so control never falls into
            // case 6.
            case 4:
                ApkInstaller plugin = (ApkInstaller) this.target;
                Preconditions.checkNotNullParameter(call, "call");
                Object installMethod = call.method;
                // Serves install, openInstallSettings and canInstall; any other name, null
                // included, replies notImplemented.
                if (installMethod == null || !installMethod.equals("install")) {
                    if (installMethod != null && installMethod.equals("openInstallSettings")) {
                        Activity activity = (MainActivity) plugin.activity;
                        try {
                            // Tries the per-app unknown-sources screen, addressed by a package
                            // URI, first. If starting it throws, the same action is retried
                            // without data, and the reply is false only when both attempts throw.
                            Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                            flag = 1;
                        } catch (Exception e) {
                            try {
                                activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES"));
                                flag = 1;
                            } catch (Exception ex) {
                                flag = 0;
                            }
                        }
                        result.success(Boolean.valueOf(flag != 0));
                        break;
                    } else if (installMethod != null && installMethod.equals("canInstall")) {
                        // Replies with the package manager's current answer for this app; no
                        // screen is opened.
                        result.success(Boolean.valueOf(((MainActivity) plugin.activity).getPackageManager().canRequestPackageInstalls()));
                        break;
                    } else {
                        result.notImplemented();
                        break;
                    }
                } else {
                    // install needs a path argument to an existing regular file. A missing
                    // argument gives ARG, and a directory or absent file gives NO_FILE, before any
                    // intent is built.
                    String path = (String) call.argument("path");
                    if (path == null) {
                        result.error("ARG", "path missing", null);
                        break;
                    } else {
                        Activity activity = (MainActivity) plugin.activity;
                        File file = new File(path);
                        if (!file.isFile()) {
                            result.error("NO_FILE", "apk not found: ".concat(path), null);
                            break;
                        } else {
                            try {
                                // The content URI is built under the authority package name plus
                                // .apkprovider. An IllegalArgumentException from this call is
                                // reported as FAILED with a provider-paths message, apart from a
                                // failure to start the viewer.
                                Uri uri = FileProvider.d(activity, activity.getPackageName() + ".apkprovider", file);
                                Intent viewIntent = new Intent("android.intent.action.VIEW");
                                viewIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                                viewIntent.addFlags(1);
                                viewIntent.addFlags(268435456);
                                try {
                                    activity.startActivity(viewIntent);
                                    // TRUE means the installer activity was started, not that
                                    // installation finished.
                                    result.success(Boolean.TRUE);
                                    break;
                                } catch (Exception e) {
                                    result.error("FAILED", e.getMessage(), null);
                                    break;
                                }
                            } catch (IllegalArgumentException e) {
                                result.error("FAILED", "file outside provider paths: " + e.getMessage(), null);
                                break;
                            }
                        }
                    }
                }
            // App channel on MainActivity. Each method checks its arguments, then either replies
            // at once or hands result to a coroutine or to MainActivity's pending fields without
            // replying here.
            case 6:
                MainActivity mainActivity = (MainActivity) this.target;
                int defaultState = MainActivity.DEFAULT_STATE;
                Preconditions.checkNotNullParameter(call, "call");
                String method = (String) call.method;
                if (method != null) {
                    switch (method) {
                        case "getDeviceInfo":
                            // A missing Android ID becomes the literal unknown, so every such
                            // device reports the same hwid.
                            String androidId = Settings.Secure.getString(mainActivity.getContentResolver(), "android_id");
                            if (androidId == null) {
                                androidId = "unknown";
                            }
                            byte[] bytes = androidId.getBytes(Charsets.UTF_8);
                            Preconditions.checkNotNullExpressionValue(bytes, "getBytes(...)");
                            // Name-based UUID of the UTF-8 ID bytes: the same ID always yields the
                            // same hwid, and the raw ID is not in the reply.
                            String hwid = UUID.nameUUIDFromBytes(bytes).toString();
                            Preconditions.checkNotNullExpressionValue(hwid, "toString(...)");
                            String osVersion = Build.VERSION.RELEASE;
                            String[] abis = Build.SUPPORTED_ABIS;
                            Preconditions.checkNotNullExpressionValue(abis, "SUPPORTED_ABIS");
                            // First supported ABI, falling back to arm64-v8a when the list is
                            // empty or its first entry is null.
                            String abi = abis.length != 0 ? abis[0] : null;
                            if (abi == null) {
                                abi = "arm64-v8a";
                            }
                            // The model string joins manufacturer, model and ABI with underscores,
                            // then turns spaces into underscores and drops commas. For example,
                            // manufacturer Foo, model Bar 5,1 and ABI arm64-v8a give Foo_Bar
                            // 5,1_arm64-v8a, then Foo_Bar_5,1_arm64-v8a, then
                            // Foo_Bar_51_arm64-v8a.
                            result.success(MapsKt.mapOf(new Pair[]{new Pair("hwid", hwid), new Pair("platform", "Android"), new Pair("osVersion", osVersion), new Pair("model", StringsKt.replace(StringsKt.replace(Build.MANUFACTURER + "_" + Build.MODEL + "_" + abi, " ", "_", false), ",", "", false)), new Pair("appVersion", "1.1.0")}));
                            break;
                        case "pingServer":
                            // configs and datDir are required. slotPort defaults to 45940, tags to
                            // an empty list and proxyAuth to "".
                            List<String> configs = (List) call.argument("configs");
                            if (configs == null) {
                                result.error("ARG", "configs missing", null);
                                break;
                            } else {
                                String datDir = (String) call.argument("datDir");
                                if (datDir == null) {
                                    result.error("ARG", "datDir missing", null);
                                    break;
                                } else {
                                    Integer slotPort = (Integer) call.argument("slotPort");
                                    int port = slotPort != null ? slotPort.intValue() : 45940;
                                    List tags = (List) call.argument("tags");
                                    if (tags == null) {
                                        tags = CollectionsKt.emptyList();
                                    }
                                    String proxyAuth = (String) call.argument("proxyAuth");
                                    if (proxyAuth == null) {
                                        proxyAuth = "";
                                    }
                                    // Pinging runs in the activity's lifecycle coroutine scope
                                    // with result passed in. This branch returns without replying,
                                    // and the work is cancelled if the activity's lifecycle ends.
                                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PingResultRunner(result, mainActivity, configs, tags, datDir, port, proxyAuth));
                                    break;
                                }
                            }
                        case "startVpn":
                            // startVpn requires xrayConfigJson, datDir and tunnelConfigPath,
                            // replying ARG for the first one missing. serverName defaults to
                            // empty, excludedPackages to an empty list and killSwitch to false.
                            String xrayConfigJson = (String) call.argument("xrayConfigJson");
                            if (xrayConfigJson == null) {
                                result.error("ARG", "xrayConfigJson missing", null);
                                break;
                            } else {
                                String datDir = (String) call.argument("datDir");
                                if (datDir == null) {
                                    result.error("ARG", "datDir missing", null);
                                    break;
                                } else {
                                    String tunnelConfigPath = (String) call.argument("tunnelConfigPath");
                                    if (tunnelConfigPath == null) {
                                        result.error("ARG", "tunnelConfigPath missing", null);
                                        break;
                                    } else {
                                        String serverName = (String) call.argument("serverName");
                                        if (serverName == null) {
                                            serverName = "";
                                        }
                                        List excluded = (List) call.argument("excludedPackages");
                                        // A new ArrayList is made either way, so later changes to
                                        // the channel's list do not reach the stored or passed
                                        // list.
                                        ArrayList excludedPackages = excluded != null ? new ArrayList(excluded) : new ArrayList();
                                        Boolean killSwitchArg = (Boolean) call.argument("killSwitch");
                                        boolean killSwitch = killSwitchArg != null ? killSwitchArg.booleanValue() : false;
                                        mainActivity.getClass();
                                        // VpnService.prepare returns null when this app may
                                        // already run a VPN; otherwise it returns the consent
                                        // intent that must be shown first.
                                        Intent prepareIntent = VpnService.prepare(mainActivity);
                                        if (prepareIntent != null) {
                                            // All start arguments and the unanswered result are
                                            // parked on the activity, so they are still available
                                            // when the consent screen returns under
                                            // vpnPermissionRequestCode.
                                            mainActivity.pendingResult = result;
                                            mainActivity.pendingXrayConfig = xrayConfigJson;
                                            mainActivity.pendingDatDir = datDir;
                                            mainActivity.pendingTunnelConfig = tunnelConfigPath;
                                            mainActivity.pendingServerName = serverName;
                                            mainActivity.excludedPackages = excludedPackages;
                                            mainActivity.pendingKillSwitch = killSwitch;
                                            mainActivity.startActivityForResult(prepareIntent, mainActivity.vpnPermissionRequestCode);
                                            break;
                                        } else {
                                            // Consent is already held, so the service is started
                                            // directly and the call is answered with null at once.
                                            mainActivity.startVpnService(xrayConfigJson, datDir, tunnelConfigPath, serverName, excludedPackages, killSwitch);
                                            result.success(null);
                                            break;
                                        }
                                    }
                                }
                            }
                        case "stopVpn":
                            mainActivity.getClass();
                            // Stop is sent through startService as an intent carrying the VPN_STOP
                            // action, unlike stopPingSession, which calls stopService on its
                            // service.
                            Intent stopIntent = new Intent(mainActivity, (Class<?>) AuroraVpnService.class);
                            stopIntent.setAction("com.quatetix.aurora.VPN_STOP");
                            mainActivity.startService(stopIntent);
                            result.success(null);
                            break;
                        case "startPingSession":
                            // The binder coroutine receives result; nothing is replied here.
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DialerNetworkBinder(mainActivity, result));
                            break;
                        case "stopPingSession":
                            mainActivity.stopService(new Intent(mainActivity, (Class<?>) PingVpnService.class));
                            result.success(null);
                            break;
                        case "isIgnoringBatteryOptimizations":
                            PowerManager powerManager = (PowerManager) mainActivity.getSystemService(PowerManager.class);
                            // Without a PowerManager the app is reported as already exempt.
                            result.success(Boolean.valueOf(powerManager != null ? powerManager.isIgnoringBatteryOptimizations(mainActivity.getPackageName()) : true));
                            break;
                        case "requestIgnoreBatteryOptimizations":
                            try {
                                // Same two-step pattern as openInstallSettings: the per-app
                                // exemption request first, then the general optimization settings
                                // list. True only means a screen was opened, not that the
                                // exemption was granted.
                                Intent settingsIntent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                                settingsIntent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
                                mainActivity.startActivity(settingsIntent);
                                flag = 1;
                            } catch (Exception e) {
                                try {
                                    mainActivity.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                                    flag = 1;
                                } catch (Exception ex) {
                                    flag = 0;
                                }
                            }
                            result.success(Boolean.valueOf(flag != 0));
                            break;
                        case "requestNotificationPermission":
                            // Below API level 33 no runtime request is made, and the reply is
                            // true.
                            if (Build.VERSION.SDK_INT < 33) {
                                result.success(Boolean.TRUE);
                                break;
                            } else {
                                // flag starts at 1. A nonzero check result sends the permission
                                // request and leaves flag at 1, so the reply is false while the
                                // user decides; a zero check result sets flag to 0, and the reply
                                // is true.
                                if (mainActivity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                                    mainActivity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, mainActivity.notificationPermissionRequestCode);
                                } else {
                                    flag = 0;
                                }
                                result.success(Boolean.valueOf(flag == 0));
                                break;
                            }
                        case "getInstalledApps":
                            // Listing and status both run as coroutines that are given result;
                            // these branches only launch them.
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ListFetcher(result, mainActivity));
                            break;
                        case "isRunning":
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StatusFetcher(result, mainActivity));
                            break;
                        default:
                            result.notImplemented();
                            break;
                    }
                } else {
                    result.notImplemented();
                    break;
                }
                break;
            // Sign-in channel on VpnContext: vk and yandex are served, and any other method
            // replies notImplemented.
            default:
                VpnContext vpnContext = (VpnContext) this.target;
                Preconditions.checkNotNullParameter(call, "call");
                Object authMethod = call.method;
                if (!ValueHelpers.equal(authMethod, "vk")) {
                    if (ValueHelpers.equal(authMethod, "yandex")) {
                        Activity activity = vpnContext.activity;
                        if (StringsKt.isBlank("YOUR_YANDEX_CLIENT_ID")) {
                            result.error("NOT_CONFIGURED", "Yandex ID is not configured in this build", null);
                        } else if (vpnContext.authCallback != null) {
                            result.error("BUSY", "Yandex sign-in is already in progress", null);
                        } else {
                            // Stored before the activity starts and left unanswered in this
                            // method; while it is set, later Yandex calls are refused.
                            vpnContext.authCallback = result;
                            g2.e_2 sdkOptions = ((g2.k_2) vpnContext.clientLazy.getValue()).a;
                            i2.e_2 loginType = i2.e_2.NATIVE;
                            g2.c_2 options = new g2.c_2(loginType, null);
                            String clientIdOverride = options.b;
                            // When the value read from options.b is non-blank, the SDK options
                            // from the lazily created client are rebuilt with it in the first
                            // position, keeping their other two values.
                            if (clientIdOverride != null && !StringsKt.isBlank(clientIdOverride)) {
                                boolean sdkFlag = sdkOptions.b;
                                String sdkValue = sdkOptions.c;
                                sdkOptions = new g2.e_2(clientIdOverride, sdkValue, sdkFlag);
                            }
                            // A new random state string is put into the intent alongside the
                            // options on each attempt.
                            String state = UUID.randomUUID().toString();
                            Preconditions.checkNotNullExpressionValue(state, "randomUUID().toString()");
                            Intent authIntent = new Intent(activity, (Class<?>) AuthSdkActivity.class);
                            authIntent.putExtra("com.yandex.authsdk.EXTRA_OPTIONS", sdkOptions);
                            authIntent.putExtra("com.yandex.authsdk.EXTRA_LOGIN_OPTIONS", options);
                            authIntent.putExtra("com.yandex.authsdk.EXTRA_STATE", state);
                            // Launched for a result under request code 7301.
                            activity.startActivityForResult(authIntent, 7301);
                        }
                    } else {
                        result.notImplemented();
                        break;
                    }
                } else {
                    vpnContext.getClass();
                    if (StringsKt.isBlank("YOUR_VK_CLIENT_ID")) {
                        result.error("NOT_CONFIGURED", "VK ID is not configured in this build", null);
                        break;
                    } else {
                        VKID instance = VKID.Companion.getInstance();
                        MainActivity activity = vpnContext.activity;
                        // result is handed to AuthCallbackAdapter and is not answered here.
                        AuthCallbackAdapter callback = new AuthCallbackAdapter(result);
                        VKIDAuthParams.Builder builder = new VKIDAuthParams.Builder();
                        // Requests the vkid.personal_info and email scopes.
                        builder.setScopes(SetsKt.setOf(new String[]{"vkid.personal_info", "email"}));
                        instance.authorize(activity, callback, builder.build());
                        break;
                    }
                }
                break;
        }
    }
}
