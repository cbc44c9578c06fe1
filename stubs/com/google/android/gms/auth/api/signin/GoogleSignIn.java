// Stand-in for Google Sign-In (play-services-auth, not served here): the client the account screen
// signs the customer out of. No Google account is ever signed in on this machine.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
