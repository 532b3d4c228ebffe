/* Stand-in for Google sign-in (play-services-auth; sign-in services are not rebuilt).
 * The sign-in intent is what an activity starts for its result. Reading the result signs in with the
 * identity that the system property "signin.google" gives as "userId:idToken"; without it the
 * sign-in is cancelled (status 12501, as when the user backs out). */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }

    public static final class GoogleSignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String identity = System.getProperty("signin.google");
            int colon = identity == null ? -1 : identity.indexOf(':');
            if (colon <= 0) {
                return new GoogleSignInResult(null, new Status(12501));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(identity.substring(0, colon),
                    identity.substring(colon + 1));
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
    }
}
