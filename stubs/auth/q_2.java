// Stand-in for Play services' Identity client factories (not to be had here; R8 name auth.q_2).
// g(context).d(intent) is getAuthorizationClient(context).getAuthorizationResultFromIntent(intent):
// it reads the AuthorizationResult the result intent carries under "authorization_result", and
// throws ApiException (status 8) when there is none. Nothing signs in here: only an intent a test
// built itself carries a result.
package auth;

import android.content.Context;
import android.content.Intent;

public final class q_2 {
    public final int kind;

    public q_2(int kind) {
        this.kind = kind;
    }

    public static AuthorizationClient g(Context context) {
        return new AuthorizationClient();
    }

    public static final class AuthorizationClient {
        public J0.a_2 d(Intent intent) throws O0.e_2 {
            Object result = intent != null ? intent.getSerializableExtra("authorization_result") : null;
            if (!(result instanceof J0.a_2)) {
                throw new O0.e_2(8, "no authorization result in the intent");
            }
            return (J0.a_2) result;
        }
    }
}
