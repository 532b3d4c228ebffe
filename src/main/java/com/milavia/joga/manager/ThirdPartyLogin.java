/*
 * Runs Facebook, Google or Twitter sign-in and then exchanges the provider token for an app
 * session through ServerApi.loginWithToken, reporting each stage to a LoginCallback. Each loginBy
 * method sets its own pending flag and clears the other two, and onActivityResult routes the
 * activity result by those flags, so the hosting activity must forward its onActivityResult here.
 * Provider outcomes funnel into the private onThirdAuth handlers, and success starts the server
 * request. The inner ServerLoginListener receives the reply and reports the elapsed time since
 * requestTime. Login ways are coded 1 Facebook, 2 Google, 3 Twitter.
 */
package com.milavia.joga.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.CallDispatcher;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.application.TRApplication;
import com.funny.joga.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;

public class ThirdPartyLogin {
    /**
     * The pending flags reject a repeated tap on the same provider and tell onActivityResult which
     * SDK should handle the result.
     */
    private boolean facebookLoginPending;
    private boolean googleLoginPending;
    private boolean twitterLoginPending;
    private TwitterAuthClient twitterAuthClient;
    private CallbackManager callbackManager;
    private GoogleApiClient googleApiClient;

    public interface LoginCallback {
        void onThirdAuthSuccess(int loginWay, String uid, String token);
        void onThirdAuthCancel(int loginWay, String errMsg);
        void onThirdAuthError(int loginWay, String errMsg);
        void onServerLoginSuccess(int loginWay, long requestTime);
        void onServerLoginError(int loginWay, int errorCode, String errMsg, long requestTime);
    }

    private LoginCallback callback;
    private ServerLoginListener serverLoginListener = new ServerLoginListener();
    private Context context;
    /**
     * Set just before each server request; the listener subtracts it to report a duration rather
     * than a timestamp.
     */
    private long requestTime;

    private static final String TAG = "f";

    /**
     * Keeps an application context instead of the given one, preferring the TRApplication
     * singleton, so this object holds no activity reference.
     */
    public ThirdPartyLogin(Context context, LoginCallback callback) {
        this.callback = callback;
        if (TRApplication.getInstance() != null)
            this.context = TRApplication.getInstance();
        else
            this.context = context.getApplicationContext();
    }

    /**
     * TwitterCore is registered with Fabric only when Fabric is not initialized yet. The consumer key and
     * secret come from string resources m3 and m4.
     */
    public static void initSdk(Application app) {
        log("sdkInit");
        if (!Fabric.isInitialized()) {
            TwitterAuthConfig authConfig = new TwitterAuthConfig(app.getString(R.string.m3),
                    app.getString(R.string.m4));
            Fabric.with(app, new TwitterCore(authConfig));
        }
    }

    public void loginByFacebook(Activity activity) {
        log("loginByFaceBook " + facebookLoginPending);
        if (facebookLoginPending)
            return;

        twitterLoginPending = false;
        googleLoginPending = false;
        facebookLoginPending = true;

        // Created once and reused; onActivityResult needs this same manager to deliver the
        // Facebook result.
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken accessToken = result.getAccessToken();
                String uid = accessToken.getUserId();
                String token = accessToken.getToken();
                // Facebook gives no secret, so an empty string is passed on.
                onThirdAuthSuccess(1, uid, token, "");
            }

            @Override
            public void onCancel() {
                onThirdAuthCancel(1, "onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                onThirdAuthError(1, exception.getMessage());
            }
        });
    }

    public void loginByGoogle(TRBaseActivity activity) {
        log("loginByGoogle " + googleLoginPending);
        if (googleLoginPending)
            return;

        facebookLoginPending = false;
        twitterLoginPending = false;
        googleLoginPending = true;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.fs))
                .build();
        // Disconnects any client left from an earlier attempt before a new one replaces it.
        if (googleApiClient != null)
            googleApiClient.disconnect();
        googleApiClient = new GoogleApiClient.Builder(TRApplication.getInstance())
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        ToastUtils.showToast((Context)TRApplication.getInstance(), activity.getString(R.string.h_));
                    }
                })
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // The sign-in screen is started only after the client connects; its result
                        // comes back through onActivityResult, where it is read without checking
                        // the 9001 request code.
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                        activity.startActivityForResult(signInIntent, 9001);
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        googleApiClient.connect();
    }

    public void loginByTwitter(Activity activity) {
        log("loginByTwitter " + twitterLoginPending);
        if (twitterLoginPending)
            return;

        googleLoginPending = false;
        facebookLoginPending = false;
        twitterLoginPending = true;

        // The Twitter client is created lazily and shared through getTwitterAuthClient, since
        // onActivityResult must reach the same instance.
        getTwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                String uid = "" + result.data.getUserId();
                // The auth token's string form is "token=...,secret=..."
                String s = "" + result.data.getAuthToken();
                // For "token=abc,secret=xyz", the token runs from index 0 + 6 to index 9, giving
                // "abc", and the secret starts at 9 + 8 = 17, giving "xyz".
                String token = s.substring(s.indexOf("token=") + 6,
                        s.indexOf(",secret="));
                String secret = s.substring(s.indexOf(",secret=") + 8);
                onThirdAuthSuccess(3, uid, token, secret);
            }

            @Override
            public void failure(TwitterException exception) {
                String errMsg = exception.getMessage();
                // A failure is reported as a cancel only when its message contains "canceled"; any
                // other message, or a null one, is reported as an error.
                if (errMsg != null && errMsg.contains("canceled"))
                    onThirdAuthCancel(3, errMsg);
                else
                    onThirdAuthError(3, errMsg);
            }
        });
    }

    /**
     * Builds the same ID-token options as loginByGoogle, but through the GoogleSignIn client API;
     * the login flow in this class does not call it.
     */
    public static GoogleSignInClient getGoogleSignInClient(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.fs))
                .build();
        return GoogleSignIn.getClient(activity, gso);
    }

    public synchronized TwitterAuthClient getTwitterAuthClient() {
        if (twitterAuthClient == null)
            twitterAuthClient = new TwitterAuthClient();
        return twitterAuthClient;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookLoginPending) {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
                // The Facebook flag is cleared only when a callback manager exists to take the
                // result.
                facebookLoginPending = false;
            }
        }

        if (googleLoginPending) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result == null) {
                onThirdAuthCancel(2, "result null");
            } else if (result.isSuccess()) {
                // Signed in successfully.
                GoogleSignInAccount account = result.getSignInAccount();
                onThirdAuthSuccess(2, account.getId(), account.getIdToken(), "");
            } else if (Status.RESULT_CANCELED.getStatusCode() == result.getStatus().getStatusCode()
                    || result.getStatus().getStatusCode() == 12501
                    || result.getStatus().getStatusCode() == 8
                    || result.getStatus().getStatusCode() == 13
                    ) {
                // These status codes are reported as a cancellation rather than an error
                if (callback != null)
                    onThirdAuthCancel(2, "status=" + result.getStatus().getStatusCode());
            } else {
                if (callback != null)
                    callback.onServerLoginError(2, result.getStatus().getStatusCode(), "status=" + result.getStatus().getStatusCode(), 0);
                onThirdAuthError(2, "status=" + result.getStatus().getStatusCode());
            }
            // Whatever the outcome, Google clears its pending flag and drops its client, so the
            // next loginByGoogle starts fresh.
            googleLoginPending = false;
            if (googleApiClient != null) {
                googleApiClient.disconnect();
                googleApiClient = null;
            }
        }

        if (twitterLoginPending) {
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
            twitterLoginPending = false;
        }
    }

    /**
     * The caller hears of provider success before the server request starts; only Twitter supplies
     * a non-empty secret.
     */
    private void onThirdAuthSuccess(int loginWay, String uid, String token, String secret){
        log("login3rdAuthSuccess thirdType = " + loginWay + "; thirdId = " + uid);
        if(callback!=null)
            callback.onThirdAuthSuccess(loginWay, uid, token);

        // The listener is shared, so the login way is stored on it before the request for its
        // reply handlers to report. An unknown way still sends the request, with an empty type.
        serverLoginListener.setLoginWay(loginWay);
        String type = "";
        if(loginWay == 1) {
            type = "facebook";
        } else if(loginWay == 2) {
            type = "google";
        } else if(loginWay == 3) {
            type = "twitter";
        }
        requestTime = System.currentTimeMillis();
        ServerApi.loginWithToken(context, type, token, secret, serverLoginListener);
    }

    private void onThirdAuthCancel(int loginWay, String errMsg){
        log("login3rdAuthCancel loginWay = " + loginWay + "; errMsg = " + errMsg);
        if(callback!=null)
            callback.onThirdAuthCancel(loginWay, errMsg);
    }

    private void onThirdAuthError(int loginWay, String errMsg){
        log("login3rdAuthError loginWay = " + loginWay + "; errMsg = " + errMsg);
        if(callback!=null)
            callback.onThirdAuthError(loginWay, errMsg);
    }

    private void onLoginServerSuccess(int loginWay, long requestTime){
        log("loginServerSuccess loginWay = " + loginWay + "; requestTime = " + requestTime);
        if(callback!=null)
            callback.onServerLoginSuccess(loginWay, requestTime);
    }

    private void onLoginServerError(int loginWay, int errorCode, String errMsg, long requestTime){
        log("loginServerError loginWay = " + loginWay + "; errorCode " + errorCode + "; errorMsg " + errMsg + "; requestTime = " + requestTime);
        if(callback!=null)
            callback.onServerLoginError(loginWay, errorCode, errMsg, requestTime);
    }

    /**
     * With the callback cleared, any reply that still arrives is only logged.
     */
    public void release() {
        cancelLogin();
        callback = null;
    }

    /**
     * Cancels the pending server request and resets every flag so the next loginBy call proceeds;
     * the Google client is disconnected but kept until the next Google login replaces it.
     */
    public void cancelLogin() {
        CallDispatcher.cancelByListener(serverLoginListener);
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        facebookLoginPending = false;
        googleLoginPending = false;
        twitterLoginPending = false;
    }

    public static void log(String msg) {
        AppState.logError("joga_login", msg);
    }

    /**
     * Turns the server reply into onLoginServerSuccess or onLoginServerError, timing it against
     * the outer requestTime; e.g. a request at 1,000 ms answered at 1,450 ms reports 450.
     */
    class ServerLoginListener extends ItemNotifier {
        private int loginWay;

        public void setLoginWay(int loginWay) {
            this.loginWay = loginWay;
        }

        @Override
        public void notifyAndPost(ApiResponse resp) {
            long resTime = System.currentTimeMillis() - requestTime;
            // A missing reply or missing JSON body is reported as code -100, "no data".
            if(resp == null || resp.toJson() == null)    {
                onLoginServerError(loginWay, -100, "no data", resTime);
                return;
            }

            int serverCode = resp.toJson().optInt("code");
            String errMsg = resp.toJson().optString("msg");

            // Code 1000 is success: the "data" object goes to UserSession.onLoginSuccess before
            // the caller is told. Any other code is passed through with the server's message, or
            // "server error" when that message is blank.
            if(serverCode == 1000) {
                UserSession.onLoginSuccess(loginWay, resp.toJson().optJSONObject("data"));
                onLoginServerSuccess(loginWay, resTime);
            } else {
                onLoginServerError(loginWay, serverCode, StringUtils2.isBlankOrNull(errMsg)? "server error" : errMsg, resTime);
            }
        }

        @Override
        public void post(ApiResponse resp) {
            long resTime = System.currentTimeMillis() - requestTime;
            onLoginServerError(loginWay, -101, "network error", resTime);
        }
    }
}
