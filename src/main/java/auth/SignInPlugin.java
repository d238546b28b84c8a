package auth;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;

/**
 * Attach to the engine must come first, since it creates the handler that the activity callbacks
 * register.
 */
public class SignInPlugin implements t2.b_2, u2.a_2 {
    public GoogleSignInHandler handler;
    public u2.b_2 activityBinding;
    public x2.f_2 channel;


    @Override
    public final void onAttachedToActivity(u2.b_2 binding) {
        // The handler joins the binding's set c and takes the binding's activity, so it has an
        // activity to work with while attached.
        this.activityBinding = binding;
        GoogleSignInHandler googleSignInHandler = this.handler;
        Q0.c_2 bindingImpl = (Q0.c_2) binding;
        ((HashSet) bindingImpl.c).add(googleSignInHandler);
        this.handler.activity = (Activity) bindingImpl.a;
    }

    @Override
    public final void onAttachedToEngine(t2.a_2 pluginBinding) {
        x2.f_2 messenger = pluginBinding.c;
        Context context = pluginBinding.a;
        // Three q_2 instances are built with arguments 0, 1 and 2 and handed to one handler shared
        // by all later activity attachments.
        GoogleSignInHandler googleSignInHandler = new GoogleSignInHandler(context, new q_2(0), new q_2(1), new q_2(2));
        this.channel = messenger;
        this.handler = googleSignInHandler;
        p_2.n.getClass();
        o_2.b(messenger, googleSignInHandler);
    }

    @Override
    public final void onDetachedFromActivity() {
        u2.b_2 binding = this.activityBinding;
        GoogleSignInHandler googleSignInHandler = this.handler;
        ((HashSet)((Q0.c_2)binding).c).remove(googleSignInHandler);
        this.handler.activity = null;
        this.activityBinding = null;
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        u2.b_2 binding = this.activityBinding;
        GoogleSignInHandler googleSignInHandler = this.handler;
        ((HashSet)((Q0.c_2)binding).c).remove(googleSignInHandler);
        this.handler.activity = null;
        this.activityBinding = null;
    }

    @Override
    public final void onDetachedFromEngine(t2.a_2 pluginBinding) {
        this.handler = null;
        x2.f_2 messenger = this.channel;
        if (messenger != null) {
            p_2.n.getClass();
            // The same registration call with null replaces the handler registered in
            // onAttachedToEngine.
            o_2.b(messenger, null);
            this.channel = null;
        }
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(u2.b_2 binding) {
        this.activityBinding = binding;
        GoogleSignInHandler googleSignInHandler = this.handler;
        Q0.c_2 bindingImpl = (Q0.c_2) this.activityBinding;
        ((HashSet) bindingImpl.c).add(googleSignInHandler);
        this.handler.activity = (Activity) bindingImpl.a;
    }
}
