/* Stand-in for Twitter Kit (sign-in services are not rebuilt).
 * Authorizing starts the authorization screen for its result (request code 140). The result signs in
 * with the identity that the system property "signin.twitter" gives as "userId:token:secret" (a
 * numeric user id); without it, or when the screen was not left with RESULT_OK, the request is
 * reported as canceled. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE"), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        String identity = System.getProperty("signin.twitter");
        String[] parts = identity == null ? new String[0] : identity.split(":", 3);
        if (resultCode != Activity.RESULT_OK || parts.length != 3) {
            callback.failure(new TwitterException("Authorize failed, request was canceled."));
            return;
        }
        TwitterAuthToken token = new TwitterAuthToken(parts[1], parts[2]);
        callback.success(new Result<>(new TwitterSession(token, Long.parseLong(parts[0]))));
    }
}
