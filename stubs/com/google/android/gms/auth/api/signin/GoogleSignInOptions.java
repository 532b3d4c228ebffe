/* Stand-in for Google sign-in (play-services-auth; sign-in services are not rebuilt). */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    private final String idTokenClientId;

    private GoogleSignInOptions(String idTokenClientId) {
        this.idTokenClientId = idTokenClientId;
    }

    public static final class Builder {
        private String idTokenClientId;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        /**
         * Keeps only the id-token client id, unlike the real builder, which also carries requested
         * scopes.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId);
        }
    }
}
