/* Stand-in for Google sign-in (play-services-auth; sign-in services are not rebuilt). */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /**
     * Only code 0 succeeds here, while the real Status counts any code of 0 or below as success.
     */
    public boolean isSuccess() {
        return status.getStatusCode() == Status.RESULT_SUCCESS.getStatusCode();
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        return status;
    }
}
