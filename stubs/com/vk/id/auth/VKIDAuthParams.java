// Stand-in for the VK ID SDK's VKIDAuthParams (the SDK can't be had here): the scopes asked for.
package com.vk.id.auth;

import java.util.Collections;
import java.util.Set;

public final class VKIDAuthParams {
    private final Set<String> scopes;

    private VKIDAuthParams(Set<String> scopes) {
        this.scopes = scopes;
    }

    public Set<String> getScopes() {
        return scopes;
    }

    public static final class Builder {
        private Set<String> scopes = Collections.emptySet();

        public void setScopes(Set<String> scopes) {
            this.scopes = scopes;
        }

        public VKIDAuthParams build() {
            return new VKIDAuthParams(scopes);
        }
    }
}
