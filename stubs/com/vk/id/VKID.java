// Stand-in for the VK ID SDK's VKID (the SDK can't be had here). init keeps the one instance for the
// application; authorize never signs anyone in by itself: it fails with NoBrowserAvailable unless a
// test's own call to setUpAuth gave it the access token to answer with.
package com.vk.id;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.vk.id.auth.VKIDAuthCallback;
import com.vk.id.auth.VKIDAuthParams;
import com.vk.id.internal.di.VKIDDeps;

public final class VKID {
    public static final Companion Companion = new Companion();
    private static volatile VKID instance;

    public final Context context;
    private AccessToken preparedToken;
    private VKIDAuthParams lastAuthParams;

    private VKID(Context context) {
        this.context = context;
    }

    public static void init(Application application) {
        instance = new VKID(application);
    }

    /** The SDK's lazily made internal value from its deps (obfuscated member); here the deps. */
    public static Object b(VKIDDeps deps) {
        return deps;
    }

    public void authorize(LifecycleOwner owner, VKIDAuthCallback callback, VKIDAuthParams params) {
        lastAuthParams = params;
        AccessToken token = preparedToken;
        preparedToken = null;
        // Here the callback runs at once on the calling thread; the SDK answers only after the
        // browser sign-in returns.
        if (token != null) {
            callback.onAuth(token);
        } else {
            callback.onFail(new VKIDAuthFail.NoBrowserAvailable("VK ID sign-in is not available here"));
        }
    }

    /** Test hook: the next authorize answers onAuth with this token. */
    public void setUpAuth(AccessToken token) {
        preparedToken = token;
    }

    public VKIDAuthParams getLastAuthParams() {
        return lastAuthParams;
    }

    public static final class Companion {
        private Companion() {
        }

        public VKID getInstance() {
            VKID vkid = instance;
            if (vkid == null) {
                throw new IllegalStateException("VKID is not initialized");
            }
            return vkid;
        }
    }
}
