/*
 * Shares a post. The description comes from the author's name, and the link from the share domain,
 * the post id and the post type's share name. The route then depends on two things. When
 * ShareAppManager.getWhatsAppEntry returns null, the more-options dialog opens. Image posts go to
 * a download dialog once storage permission is held. Any other post is sent as plain text straight
 * to that app's launcher activity.
 */
package com.milavia.joga.helper;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRShareAppEntry;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.activity.TRBaseActivity;
import com.milavia.joga.dialog.TRDownImageDialog;
import com.milavia.joga.dialog.TRMoreDialog;
import com.funny.joga.R;

/**
 * 动态分享的帮助类
 */

public class PostShareHelper {

    /**
     * 动态分享，如果返回null，表示已被处理，否则需要重新处理
     *
     * @param host Fragment或TRBaseActivity，用于显示更多对话框
     */
    public static TRPostContentEntry sharePost(TRBaseActivity activity, Object host, TRPostContentEntry entry) {
        String description = activity.getString(R.string.kq,entry.getUserEntry().getUserName());
        final String shareDomain = PreferenceStore.getShareDomain();
        // A non-blank stored share domain replaces this built-in default; a blank or null one
        // keeps it.
        String domain = "http://web.sample-share.example/share.html";
        if (!StringUtils2.isBlankOrNull(shareDomain)) {
            domain = shareDomain;
        }
        String urlAddress = activity.getString(R.string.kr,
                domain, entry.getPostId(), ShareAppManager.getInstance().getShareTypeName(entry.getDataType()));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        TRShareAppEntry appEntry = ShareAppManager.getInstance().getWhatsAppEntry();
        if (appEntry == null) {
            showMoreDialog(host, entry);
        } else if (entry.getDataType() == TRPostContentEntry.DATA_TYPE_IMAGE) {
            if (!PermissionHelper.checkStoragePermissions(host, 16065)) {
                // Returning the entry means the share still has to be done once the permission
                // request with code 16065 is answered.
                return entry;
            }
            // The download dialog receives the post, description and link as arguments.
            TRDownImageDialog downImageDialog = new TRDownImageDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("postContentEntry", entry);
            bundle.putString("shareDescription", description);
            bundle.putString("shareUrl", urlAddress);
            downImageDialog.setArguments(bundle);
            downImageDialog.show(activity.getSupportFragmentManager(), "down");
        } else {
            // The SEND intent names the app's launcher class directly and carries description and
            // link, joined by a newline, as its text.
            shareIntent.setComponent(new ComponentName(appEntry.pkgName, appEntry.appLauncherClassName));
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, description + "\n" + urlAddress);
            Intent.createChooser(shareIntent, "title");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(shareIntent);
        }
        // Every route except a missing storage permission returns null.
        return null;
    }

    /**
     * Takes a Fragment host's child manager or a TRBaseActivity's support manager; any other host
     * leaves the manager null. The dialog receives the author name, post id, data type and the
     * post itself.
     */
    public static void showMoreDialog(Object host, TRPostContentEntry entry) {
        FragmentManager fragmentManager = null;
        if (host instanceof Fragment) {
            fragmentManager = ((Fragment) host).getChildFragmentManager();
        } else if (host instanceof TRBaseActivity) {
            fragmentManager = ((TRBaseActivity) host).getSupportFragmentManager();
        }
        TRMoreDialog moreDialog = new TRMoreDialog();
        Bundle bundle = new Bundle();
        bundle.putString("authorName", entry.getUserEntry().getUserName());
        bundle.putLong("contentId", entry.getPostId());
        bundle.putInt("contentType", entry.getDataType());
        bundle.putParcelable("postContentEntry", entry);
        moreDialog.setArguments(bundle);
        moreDialog.show(fragmentManager, "show_more");
    }
}
