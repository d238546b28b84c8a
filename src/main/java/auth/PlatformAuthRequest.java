/*
 * Holds the scopes, hosted domain, account email and server client id of one platform
 * authorization request, with field-wise equality, a matching hash and a readable string form.
 */
package auth;

import util.ValueHelpers;

import java.util.List;

public final class PlatformAuthRequest {


    public final List<String> scopes;
    public final String hostedDomain;
    public final String accountEmail;
    public final String serverClientIdForForcedRefreshToken;

    public PlatformAuthRequest(List<String> scopes, String hostedDomain, String accountEmail, String serverClientIdForForcedRefreshToken) {
        this.scopes = scopes;
        this.hostedDomain = hostedDomain;
        this.accountEmail = accountEmail;
        this.serverClientIdForForcedRefreshToken = serverClientIdForForcedRefreshToken;
    }

    @Override
    public final boolean equals(Object other) {
        // Equality needs the exact same class and all four fields equal by ValueHelpers.equal.
        if (other == null || !other.getClass().equals(PlatformAuthRequest.class)) {
            return false;
        }
        // The identity check comes after the class check, so it only saves the field comparisons.
        if (this == other) {
            return true;
        }
        PlatformAuthRequest that = (PlatformAuthRequest) other;
        return ValueHelpers.equal(scopes, that.scopes) && ValueHelpers.equal(hostedDomain, that.hostedDomain) && ValueHelpers.equal(accountEmail, that.accountEmail) && ValueHelpers.equal(serverClientIdForForcedRefreshToken, that.serverClientIdForForcedRefreshToken);
    }

    @Override
    public final int hashCode() {
        // Folds in the class hash first, then each field in declaration order, multiplying by 31
        // before each addition. The result is 31^4 times the class hash plus 31^3 times scopes,
        // 31^2 times hostedDomain, 31 times accountEmail, plus
        // serverClientIdForForcedRefreshToken, with int arithmetic wrapping on overflow.
        int classHash = PlatformAuthRequest.class.hashCode() * 31;
        List<String> scopes = this.scopes;
        int scopesHash = ValueHelpers.hash(scopes);
        return ValueHelpers.hash(this.serverClientIdForForcedRefreshToken) + ((ValueHelpers.hash(this.accountEmail) + ((ValueHelpers.hash(this.hostedDomain) + ((scopesHash + classHash) * 31)) * 31)) * 31);
    }

    public final String toString() {
        // Labels the text PlatformAuthorizationRequest rather than the class name.
        return "PlatformAuthorizationRequest(scopes=" + this.scopes + ", hostedDomain=" + this.hostedDomain + ", accountEmail=" + this.accountEmail + ", serverClientIdForForcedRefreshToken=" + this.serverClientIdForForcedRefreshToken + ")";
    }
}
