// Stand-in for Play services' AuthorizationResult (not to be had here; R8 name J0.a_2): access
// token (b), server auth code (a_5) and granted scopes (d).
package J0;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable here, unlike the Parcelable Play services class.
 */
public final class a_2 implements Serializable {
    public final String b;
    public final String a_5;
    public final List<String> d;

    public a_2(String accessToken, String serverAuthCode, List<String> grantedScopes) {
        this.b = accessToken;
        this.a_5 = serverAuthCode;
        this.d = grantedScopes;
    }
}
