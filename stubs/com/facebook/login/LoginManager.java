/* Stand-in for Facebook login (sign-in services are not rebuilt).
 * Logging in starts the login screen for its result (request code 64206). The result, handed to the
 * CallbackManager, signs in with the identity that the system property "signin.facebook" gives as
 * "userId:token"; without it, or when the screen was not left with RESULT_OK, the login is cancelled. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();
    private AccessToken current;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String identity = System.getProperty("signin.facebook");
            int colon = identity == null ? -1 : identity.indexOf(':');
            if (resultCode != Activity.RESULT_OK || colon <= 0) {
                callback.onCancel();
                return;
            }
            current = new AccessToken(identity.substring(colon + 1), identity.substring(0, colon));
            callback.onSuccess(new LoginResult(current));
        });
    }

    public void logOut() {
        current = null;
    }
}
