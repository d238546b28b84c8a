/*
 * Connects GoogleSignInHandler to the Flutter engine and activity lifecycle. Engine attach builds
 * the handler from the application context and three q_2 values and passes it with the messenger
 * to o_2.b; engine detach passes null instead. Activity attach and reattach register the handler
 * as a result listener and give it the activity, and both detach paths undo that. Engine attach
 * must come before activity attach, because the activity callbacks use the handler it creates.
 */
package auth;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

public class SignInPlugin implements FlutterPlugin, ActivityAware {
    /**
     * Created in onAttachedToEngine and set to null in onDetachedFromEngine; the activity
     * callbacks use it unchecked, so they rely on it being set.
     */
    public GoogleSignInHandler handler;
    public ActivityPluginBinding activityBinding;
    /**
     * Messenger kept from engine attach; non-null means the null call to o_2.b has not been made
     * yet.
     */
    public BinaryMessenger channel;


    @Override
    public final void onAttachedToActivity(ActivityPluginBinding binding) {
        // The handler joins the binding's result listeners and takes the binding's activity, so it has an
        // activity to work with while attached.
        this.activityBinding = binding;
        GoogleSignInHandler googleSignInHandler = this.handler;
        ActivityPluginBinding bindingImpl = (ActivityPluginBinding) binding;
        bindingImpl.addActivityResultListener(googleSignInHandler);
        this.handler.activity = (Activity) bindingImpl.getActivity();
    }

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding pluginBinding) {
        BinaryMessenger messenger = pluginBinding.getBinaryMessenger();
        Context context = pluginBinding.getApplicationContext();
        GoogleSignInHandler googleSignInHandler = new GoogleSignInHandler(context, new q_2(0), new q_2(1), new q_2(2));
        this.channel = messenger;
        this.handler = googleSignInHandler;
        p_2.n.getClass();
        o_2.b(messenger, googleSignInHandler);
    }

    @Override
    public final void onDetachedFromActivity() {
        ActivityPluginBinding binding = this.activityBinding;
        GoogleSignInHandler googleSignInHandler = this.handler;
        ((ActivityPluginBinding) binding).removeActivityResultListener(googleSignInHandler);
        this.handler.activity = null;
        this.activityBinding = null;
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        ActivityPluginBinding binding = this.activityBinding;
        GoogleSignInHandler googleSignInHandler = this.handler;
        ((ActivityPluginBinding) binding).removeActivityResultListener(googleSignInHandler);
        this.handler.activity = null;
        this.activityBinding = null;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding pluginBinding) {
        this.handler = null;
        BinaryMessenger messenger = this.channel;
        // The null check turns a second engine detach into a no-op for the messenger.
        if (messenger != null) {
            p_2.n.getClass();
            o_2.b(messenger, null);
            this.channel = null;
        }
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        this.activityBinding = binding;
        GoogleSignInHandler googleSignInHandler = this.handler;
        ActivityPluginBinding bindingImpl = (ActivityPluginBinding) this.activityBinding;
        bindingImpl.addActivityResultListener(googleSignInHandler);
        this.handler.activity = (Activity) bindingImpl.getActivity();
    }
}
