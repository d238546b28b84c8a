/*
 * Value holding the access token, server auth code and granted scopes from a completed platform
 * authorization, with field-wise equality, a matching hash and a readable string form.
 */
package auth;

import checks.Preconditions;
import util.ValueHelpers;

import java.util.List;

public final class PlatformAuthResult extends c_2 {


    public final String accessToken;
    public final String serverAuthCode;
    public final List<String> grantedScopes;

    public PlatformAuthResult(String accessToken, String serverAuthCode, List<String> grantedScopes) {
        super();
        // Only grantedScopes is checked for null; both token strings are stored as given, null
        // included.
        Preconditions.checkNotNullParameter(grantedScopes, "grantedScopes");
        this.accessToken = accessToken;
        this.serverAuthCode = serverAuthCode;
        this.grantedScopes = grantedScopes;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null || !other.getClass().equals(PlatformAuthResult.class)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        PlatformAuthResult that = (PlatformAuthResult) other;
        return ValueHelpers.equal(this.accessToken, that.accessToken) && ValueHelpers.equal(this.serverAuthCode, that.serverAuthCode) && ValueHelpers.equal(this.grantedScopes, that.grantedScopes);
    }

    @Override
    public final int hashCode() {
        // Same scheme as the request's hash: 31^3 times the class hash, plus 31^2 times
        // accessToken, plus 31 times serverAuthCode, plus grantedScopes.
        return ValueHelpers.hash(this.grantedScopes) + ((ValueHelpers.hash(this.serverAuthCode) + ((ValueHelpers.hash(this.accessToken) + (PlatformAuthResult.class.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "PlatformAuthorizationResult(accessToken=" + this.accessToken + ", serverAuthCode=" + this.serverAuthCode + ", grantedScopes=" + this.grantedScopes + ")";
    }
}
