// Stand-in for Google Play services (GoogleSignInAccount): the account a sign-in result Intent carried.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/**
 * Each getter returns exactly what the package-private constructor took, and the scope set is kept
 * as passed, not copied.
 */
public final class GoogleSignInAccount {
    private final String id, email, displayName, idToken;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String id, String email, String displayName, String idToken, Set<Scope> grantedScopes) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
        this.grantedScopes = grantedScopes;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
