/*
 * Keeps a process-wide list of share targets, limited to a fixed set of messaging and social app
 * activities, each given an icon and label. init replaces the list with an empty one. Then, on a
 * pool thread, it queries the package manager for text/plain send handlers and one image send
 * handler, filters and orders them by the whitelist, and swaps the result into the volatile
 * shareApps field. Callers using getShareApps or the lookup methods before that task finishes see
 * the empty list. recordShare reports a share to the server and posts a local event once the
 * response is notified.
 */
package com.milavia.joga.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.TextUtils;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.Completion;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.log.Logger;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.ThreadPools;
import com.milavia.components.utils.WeakTaskRunnable;
import com.milavia.components.entry.TRShareAppEntry;
import com.milavia.joga.application.TRApplication;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享app管理类
 */
public class ShareAppManager {
    private static final String TAG = "s";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile ShareAppManager instance;
    /**
     * Replaced as a whole rather than edited after publishing, so readers see either the previous
     * list or the finished new one.
     */
    private volatile List<TRShareAppEntry> shareApps = new ArrayList<>();

    public List<TRShareAppEntry> getShareApps() {
        return shareApps;
    }

    public static ShareAppManager getInstance() {
        if (instance == null) {
            synchronized (ShareAppManager.class) {
                if (instance == null) {
                    instance = new ShareAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * Matches on package-name substring, so any package containing "whatsapp" qualifies, and the
     * earliest one in whitelist order wins.
     */
    public TRShareAppEntry getWhatsAppEntry() {
        if (shareApps == null) return null;

        for (TRShareAppEntry entry : shareApps) {
            if (TextUtils.isEmpty(entry.pkgName)) {
                continue;
            }
            if (entry.pkgName.contains("whatsapp")) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Only entries with a package name are examined, but the match itself is on the launcher class
     * name of the Instagram feed share activity.
     */
    public TRShareAppEntry getInstagramEntry() {
        if (shareApps == null) return null;
        for (TRShareAppEntry entry : shareApps) {
            if (TextUtils.isEmpty(entry.pkgName)) {
                continue;
            }
            if (entry.appLauncherClassName.contains("com.instagram.share.handleractivity.ShareHandlerActivity")) {
                return entry;
            }
        }
        return null;
    }

    public void init() {
        queryTextShareApps();
    }

    /**
     * 初始化设置分享App列表
     */
    private void queryTextShareApps() {
        Logger.debug(TAG, "initTextPlainShareAppList");
        // Starting from an empty list means that calling init again replaces the list instead of adding to it.
        shareApps = new ArrayList<>();
        final PackageManager packageManager = TRApplication.getInstance().getPackageManager();

        // The completion passed to WeakTaskRunnable builds and filters the list, and the runnable
        // is handed to pool 0 of ThreadPools, keeping the package queries off the calling thread.
        WeakTaskRunnable runnable = new WeakTaskRunnable(new Completion() {
            @Override
            public void onComplete() {
                // 获取指定类型应用的信息
                List<TRShareAppEntry> list = new ArrayList<>();
                addTextShareApps(list, packageManager);
                addInstagramImageApp(list, packageManager);
                // A single assignment publishes the finished list only after filtering is done.
                shareApps = filterShareApps(list);
            }
        });
        ThreadPools.getPool(0).execute(runnable);
    }

    /**
     * get share app list.(type: text/plain)
     */
    private void addTextShareApps(List<TRShareAppEntry> list, PackageManager packageManager) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // MATCH_DEFAULT_ONLY limits results to activities accepting the default category, which
        // are the ones an implicit send intent can reach.
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resInfo : resInfoList) {
            TRShareAppEntry app = new TRShareAppEntry();
            // Only package and activity class are stored here; icon and label are filled in by
            // filterShareApps for whitelisted entries.
            app.pkgName = resInfo.activityInfo.packageName;
            app.appLauncherClassName = resInfo.activityInfo.name;
            list.add(app);
            Logger.debug(TAG, "pkgName: " + app.pkgName + "\n appLauncherClassName: " + app.appLauncherClassName + "\n appName: " + app.appName);
        }
    }

    private void addInstagramImageApp(List<TRShareAppEntry> list, PackageManager packageManager) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resInfo : resInfoList) {
            if (resInfo.activityInfo.name.contains("com.instagram.share.handleractivity.ShareHandlerActivity")) {
                TRShareAppEntry app = new TRShareAppEntry();
                app.pkgName = resInfo.activityInfo.packageName;
                app.appLauncherClassName = resInfo.activityInfo.name;
                list.add(app);
                Logger.debug(TAG, "pkgName: " + app.pkgName + "\n appLauncherClassName: " + app.appLauncherClassName + "\n appName: " + app.appName);
                return;
            }
        }
    }

    /**
     * 按白名单筛选并排序分享App
     *
     * @return 过滤后的App List
     */
    private List<TRShareAppEntry> filterShareApps(List<TRShareAppEntry> list) {
        // Walks the whitelist in order and, for each name, scans list for exact launcher-class
        // matches, so output follows whitelist order regardless of resolver order. Each match is
        // decorated, added to the result and removed from list, and j-- rechecks the index that
        // the next element shifted into. For example, list [Twitter composer, WhatsApp picker]
        // comes back as [WhatsApp picker, Twitter composer]. Entries matching no name are dropped,
        // and a class name that occurs twice in list is added twice.
        final List<String> whiteList = new ArrayList<>();
        final List<TRShareAppEntry> whiteListApps;

        whiteList.add(0, "com.whatsapp.ContactPicker");
        whiteList.add(1, "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
        whiteList.add(2, "com.facebook.lite.composer.activities.ShareIntentMultiPhotoAlphabeticalAlias");
        whiteList.add(3, "com.instagram.direct.share.handler.DirectShareHandlerActivity");
        whiteList.add(4, "com.instagram.share.handleractivity.ShareHandlerActivity");
        whiteList.add(5, "com.twitter.composer.ComposerActivity");
        whiteList.add(6, "com.twitter.app.dm.DMActivity");

        whiteListApps = new ArrayList<>();

        Resources resources = TRApplication.getInstance().getResources();
        for (int i = 0; i < whiteList.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (whiteList.get(i).equals(list.get(j).appLauncherClassName)) {
                    whiteListApps.add(list.get(j));
                    // Icons are shared per app family while labels differ, except the two
                    // Instagram activities, which get the same icon and the same label.
                    switch (list.get(j).appLauncherClassName) {
                        case "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias":
                            list.get(j).iconResId = R.drawable.k3;
                            list.get(j).appName = resources.getString(R.string.f0);
                            break;
                        case "com.facebook.lite.composer.activities.ShareIntentMultiPhotoAlphabeticalAlias":
                            list.get(j).iconResId = R.drawable.k3;
                            list.get(j).appName = resources.getString(R.string.f3);
                            break;
                        case "com.whatsapp.ContactPicker":
                            list.get(j).iconResId = R.drawable.ko;
                            list.get(j).appName = resources.getString(R.string.n7);
                            break;
                        case "com.twitter.composer.ComposerActivity":
                            list.get(j).iconResId = R.drawable.km;
                            list.get(j).appName = resources.getString(R.string.m2);
                            break;
                        case "com.twitter.app.dm.DMActivity":
                            list.get(j).iconResId = R.drawable.km;
                            list.get(j).appName = resources.getString(R.string.m5);
                            break;
                        case "com.instagram.direct.share.handler.DirectShareHandlerActivity":
                            list.get(j).iconResId = R.drawable.k8;
                            list.get(j).appName = resources.getString(R.string.g9);
                            break;
                        case "com.instagram.share.handleractivity.ShareHandlerActivity":
                            list.get(j).iconResId = R.drawable.k8;
                            list.get(j).appName = resources.getString(R.string.g9);
                            break;
                        case "":
                            list.get(j).iconResId = R.drawable.kd;
                            break;
                        default:
                            break;
                    }
                    // Removal comes after the switch so list.get(j) still refers to the matched
                    // entry while it is being decorated.
                    list.remove(j);
                    j--;
                }
            }
        }
        return whiteListApps;
    }

    /**
     * 上报分享
     */
    public void recordShare(final Context context, final long id, final int shareType) {
        // The numeric share type is sent as its name from getShareTypeName; post only defers to
        // the base behaviour, while notifyAndPost adds the local follow-up.
        ServerApi.viewContent(context, id, getInstance().getShareTypeName(shareType), new ItemNotifier() {
            @Override
            public void post(ApiResponse response) {
                super.post(response);
            }

            @Override
            public void notifyAndPost(ApiResponse response) {
                super.notifyAndPost(response);
                // After the base notification, a SimpleData with code 113 is posted to the shared
                // client, carrying the content id and the share type as a string.
                SimpleData data = new SimpleData(113);
                data.setArgs(new Object[]{id, String.valueOf(shareType)});
                SharedClient.getClient().post(data);
            }
        });
    }

    /**
     * Maps 1 to video, 2 to image-text and 3 to text; any other value, such as 0 or 4, also falls
     * back to video.
     */
    public String getShareTypeName(int shareType) {
        String shareTypeName;
        switch (shareType) {
            case 1:
                shareTypeName = "video";
                break;
            case 2:
                shareTypeName = "image-text";
                break;
            case 3:
                shareTypeName = "text";
                break;
            default:
                shareTypeName = "video";
                break;
        }
        return shareTypeName;
    }
}
