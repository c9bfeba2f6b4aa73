// Stand-in for Google Play services (GoogleSignInApi): sign-in via an Intent whose result extras carry the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Sign-in Intent: requested scopes (String[]) and server client id; result Intent: account fields, granted scopes. */
    public static final String EXTRA_SCOPES = "scopes", EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_ID = "id", EXTRA_EMAIL = "email", EXTRA_DISPLAY_NAME = "display_name",
            EXTRA_ID_TOKEN = "id_token";
    private static final int STATUS_CANCELED = 16;

    public Intent getSignInIntent(GoogleApiClient client) {
        // No sign-in screen is shown for this Intent; whatever handles ACTION_SIGN_IN must put the
        // account extras into the result.
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInOptions o = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (o != null) {
            String[] scopes = new String[o.scopes.size()];
            int i = 0;
            for (Scope s : o.scopes) scopes[i++] = s.toString();
            intent.putExtra(EXTRA_SCOPES, scopes).putExtra(EXTRA_SERVER_CLIENT_ID, o.serverClientId);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // A null Intent or one without an id counts as canceled, whatever else it holds.
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null, new Status(STATUS_CANCELED));
        }
        Set<Scope> granted = new LinkedHashSet<>();
        String[] scopes = data.getStringArrayExtra(EXTRA_SCOPES);
        if (scopes != null) for (String s : scopes) granted.add(new Scope(s));
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_ID_TOKEN), granted);
        return new GoogleSignInResult(account, new Status(0));
    }

    /** No account is kept between sign-ins, so a silent sign-in always ends in failure. */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(null, new Status(STATUS_CANCELED)), false);
    }

    /**
     * Nothing is cleared, since no account is kept, and success is always reported.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }
}
