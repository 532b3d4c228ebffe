/*
 * Holds the logged-in user's id, token and login type in static fields. loadSession reads them
 * from the "user" preferences and saveSession writes them back, and each passes id and token to
 * RequestParams. onLoginSuccess saves a new session and refreshes user-dependent caches, while
 * logout saves an empty one. The single instance serves only the avatar file paths.
 */
package com.milavia.joga.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.core.ComponentInitializer;
import com.milavia.components.net.RequestParams;
import com.milavia.components.utils.CollectLikeCache;
import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StoragePaths;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.application.TRApplication;
import com.milavia.joga.dialog.TRLoginDialog;

import org.json.JSONObject;

public class UserSession {
    private static String userId;
    private static String userToken;
    private static int loginType;

    public static String getUserId() {
        // A null id, as before loadSession runs, comes back as an empty string.
        return userId == null ? "" : userId;
    }


    public static boolean isLoginTypeOne() {
        return loginType == 1;
    }

    public static boolean isLoginTypeTwo() {
        return loginType == 2;
    }


    /**
     * Both id and token must be non-blank; logout stores empty ones, so this reads false
     * afterwards.
     */
    public static boolean isLoggedIn() {
        return !StringUtils2.isBlankOrNull(userId) && !StringUtils2.isBlankOrNull(userToken);
    }


    public static void showLoginDialog(Context context, View pendingView) {
        if (context == null) {
            return;
        }

        // Only a TRBaseActivity context shows the dialog; other contexts do nothing. The pending
        // view is handed to the dialog after show.
        if (context instanceof TRBaseActivity) {
            TRBaseActivity baseActivity = (TRBaseActivity) context;
            TRLoginDialog dialog = TRLoginDialog.newInstance("");
            dialog.show(baseActivity.getSupportFragmentManager(), "login_tag");
            dialog.setPendingView(pendingView);
        }
    }


    public static void loadSession() {
        userId = (String) PreferenceStore.getPref("user", "userId", "");
        userToken = (String) PreferenceStore.getPref("user", "UserToken", "");
        RequestParams.setCredentials(userId, userToken);
        loginType = (int) PreferenceStore.getPref("user", "userLoginType", 0);
    }


    /**
     * 供登录操作调用
     */
    public static void onLoginSuccess(int type, JSONObject userJson) {
        //登录完成后，需要发送一道广播到别的模块，别的模块的程序收到了广播就可以开始获取数据了。
        String tempUserId = userJson.optString("userId");
        // This local userToken hides the static field of the same name; saveSession is what
        // updates the field.
        String userToken = userJson.optString("token");

        saveSession(type, tempUserId, userToken);
        //通知用户数据刷新
        SharedClient.getClient().post(new SimpleData(111));

        // An empty id skips the user-switch check. Cached likes and stored typed posts are cleared
        // only when a previous non-empty id differs from the new one, e.g. user 42 after user 17.
        if (!TextUtils.isEmpty(tempUserId)) {
            String preId = (String) PreferenceStore.getPref("user", "pre_user_id", "");
            if (!TextUtils.isEmpty(preId) && !preId.equals(tempUserId)) {
                //切换了用户时清除缓存数据
                CollectLikeCache.clearAll();
                TRPostContentEntry.deletTypePostArrayFromDb();
            }
            PreferenceStore.putPref("user", "pre_user_id", tempUserId);//保存本次登录的用户id
            //通知组件初始化一些用户相关数据
            ComponentInitializer.initUserData();
        }

        FollowCache.refresh(TRApplication.getInstance(), true);
    }

    public static void saveSession(int type, String id, String token) {
        PreferenceStore.putPref("user", "userId", id);
        PreferenceStore.putPref("user", "UserToken", token);
        //保存登录类型
        PreferenceStore.putPref("user", "userLoginType", type);
        userId = id;
        userToken = token;
        loginType = type;
        RequestParams.setCredentials(userId, userToken);
    }


    public static void logout() {
        // Stores login type 11 with an empty id and token, then clears the saved user JSON and the
        // follow cache before posting event 101.
        saveSession(11, "", "");
        PreferenceStore.setLastUserJson("");
        FollowCache.clearCache();
        //通知用户数据刷新
        SharedClient.getClient().post(new SimpleData(101));
    }

    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    /**
     * Where the profile editor keeps the new avatar: the crop writes it, the editor shows it, and the
     * Me tab uploads it (the upload compresses a copy of its own). The three names are one file.
     */
    public String getPhotoPath() {
        // The path is built by plain concatenation, so the directory string has to end with a
        // separator.
        return StoragePaths.getAvatarDir() + "photo.jpg";
    }

    public String getAvatarPath() {
        return getPhotoPath();
    }

    public String getCompressedPath() {
        return getPhotoPath();
    }
}
