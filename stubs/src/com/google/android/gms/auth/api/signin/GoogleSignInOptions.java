// Stand-in for Google Play services (GoogleSignInOptions): the scopes and server client id a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The Builder copies the base scopes into an insertion-ordered set, so adding a scope already
 * there, such as profile, changes nothing; build copies the set again before wrapping it
 * unmodifiable.
 */
public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(Collections.singleton(new Scope("profile")), null);

    final Set<Scope> scopes;
    final String serverClientId;

    private GoogleSignInOptions(Set<Scope> scopes, String serverClientId) {
        this.scopes = Collections.unmodifiableSet(scopes);
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private final Set<Scope> scopes;
        private String serverClientId;

        public Builder(GoogleSignInOptions base) {
            scopes = new LinkedHashSet<>(base.scopes);
            serverClientId = base.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            scopes.add(new Scope("email"));
            return this;
        }

        public Builder requestProfile() {
            scopes.add(new Scope("profile"));
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes), serverClientId);
        }
    }
}
