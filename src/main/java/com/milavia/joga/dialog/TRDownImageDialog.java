/*
 * Shows a small dimmed dialog while the first image of a post is fetched, then hands the image or
 * the share text to the system share chooser and removes itself. Arguments read in onCreate supply
 * the post, the share text and the link, and whether WhatsApp or Instagram is the target. onResume
 * shares at once when image 0 already has a local file. Otherwise it starts one download, and
 * ImageDownloadCallback writes the bytes to a temporary file, renames that into place and then
 * calls shareImage with true or false depending on the outcome. Each shareImage call is followed
 * straight away by dismiss.
 */
package com.milavia.joga.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRImageTextEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.entry.TRShareAppEntry;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.utils.MiscUtils;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.helper.ShareAppManager;
import com.funny.joga.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TRDownImageDialog extends DialogFragment {

    /**
     * Read from the postContentEntry argument; onResume and shareImage both read image 0 of it, so
     * the dialog must be created with that argument.
     */
    private TRPostContentEntry postEntry;
    private View rootView;
    private Context context;
    private boolean whatsapp = true; //false is Ins
    private Window window;
    private String shareDescription;
    private String shareUrl;
    /**
     * Set before the first download starts and never cleared, so onResume calls that come later do
     * not start a second request.
     */
    private boolean downloadPending;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loadArguments();
    }

    /**
     * Reads four values under fixed keys; when no Bundle was set, every field keeps its default
     * (null, and whatsapp true, which is also the fallback passed to getBoolean).
     */
    private void loadArguments() {
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.postEntry = arguments.getParcelable("postContentEntry");
            this.shareDescription = arguments.getString("shareDescription");
            this.shareUrl = arguments.getString("shareUrl");
            this.whatsapp = arguments.getBoolean("whatsapp", true);
        }
    }

    /**
     * Runs on every resume: a local file for image 0 means an immediate image share, otherwise
     * only the first resume starts the download and later resumes wait for its callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        TRImageTextEntry entry = this.postEntry.getImageTextEntry();
        if (entry.getLocalPicFile(0) != null) {
            shareImage(true);
            dismiss();
        } else if (!downloadPending) {
            downloadPending = true;
            downloadImage(this.getContext(), this.postEntry, 0);
        }
    }

    public void downloadImage(Context context, TRPostContentEntry entry, int index) {
        TRPostContentEntry postEntry = TRPostContentEntry.copy(entry);
        TRImageTextEntry imageTextEntry = postEntry.getImageTextEntry();
        if (context == null || imageTextEntry == null) {
            return;
        }
        List<TRImageTextEntry.Attachment> attachments = imageTextEntry.getAttachments();
        if (attachments.size() > index) {
            TRImageTextEntry.Attachment attachment = attachments.get(index);
            String url = attachment.getUrl();
            if (StringUtils2.isBlankOrNull(url) || url.startsWith("file://")) {
                return;
            }
            ServerApi.fetchUrl(context.getApplicationContext(), url, new ImageDownloadCallback(postEntry, index));
        }
    }

    /**
     * Download callback bound to one post copy and one attachment index; onEvent stores the bytes
     * and sets the status code, and post and notifyAndPost turn the result into a share followed
     * by a dismiss.
     */
    private class ImageDownloadCallback extends ItemNotifier {

        private TRPostContentEntry entry;
        private int index;

        public ImageDownloadCallback(TRPostContentEntry entry, int index) {
            this.entry = entry;
            this.index = index;
        }

        /**
         * Follows the failure path: it shares text only, then closes the dialog.
         */
        @Override
        public void post(ApiResponse event) {
            super.post(event);
            shareImage(false);
            dismiss();
        }

        /**
         * Shares the image only when the response code reads 200, the value onEvent sets once the
         * final file is in place; any other code falls back to a text-only share.
         */
        @Override
        public void notifyAndPost(ApiResponse event) {
            super.notifyAndPost(event);
            if (event.getCode() == 200) {
                shareImage(true);
                dismiss();
            } else {
                shareImage(false);
                dismiss();
            }

        }

        /**
         * Writes the raw bytes to the temporary file from getPicFileForDownload(index, true), then
         * renames it to the final file from getPicFileForDownload(index, false). The status is
         * reset to 0 first and becomes 200 only when the final file already existed or the rename
         * succeeded; for example, a false return from createNewFile or renameTo leaves it at 0.
         * With no event or no raw bytes the status is left as it was.
         */
        @Override
        public void onEvent(ApiResponse event) {
            super.onEvent(event);
            FileOutputStream fos = null;
            File file = null;
            boolean ret = false;

            if (event != null && event.getRawBytes() != null) {
                event.setStatusCode(0);
                try {
                    file = entry.getImageTextEntry().getPicFileForDownload(index, true);
                    File outFile = entry.getImageTextEntry().getPicFileForDownload(index, false);
                    if (outFile != null && outFile.exists()) {
                        // already downloaded
                        ret = true;
                    }

                    if (!ret) {
                        // The final path must be known before anything is written; an existing
                        // temporary file is reused instead of created.
                        if (outFile != null && file != null && (file.exists() || file.createNewFile())) {
                            fos = new FileOutputStream(file);
                            byte[] bytes = event.getRawBytes();
                            fos.write(bytes);
                            fos.flush();
                            // The rename result alone decides success, so bytes that were written
                            // but could not be moved still count as a failure.
                            ret = file.renameTo(outFile);
                        }
                    }
                    // remove the temporary file; after a successful rename it no longer exists
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                } catch (IOException e) {
                    // A write error discards the partial temporary file and leaves ret false.
                    e.printStackTrace();
                    if (file != null) {
                        try {
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e1) {
                            // ignored
                        }
                    }
                } finally {
                    // Closes the stream whether the write succeeded, failed or was skipped.
                    MiscUtils.closeQuietly(fos);
                }
            }
            if (ret) {
                event.setStatusCode(200);
            }
        }

        @Override
        public void onProgress(long progress, long total, boolean finish) {
            super.onProgress(progress, total, finish);
        }
    }

    /**
     * With bImage true, sends local image 0 and the share text straight to the WhatsApp or
     * Instagram entry from ShareAppManager through an explicit component. With false, sends plain
     * text with no component, so the chooser offers the apps that accept text. Both cases wrap the
     * intent in a chooser titled Share to.
     */
    private void shareImage(boolean bImage) {
        TRShareAppEntry shareAppEntry;
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (bImage) {
            if (whatsapp) {
                shareAppEntry = ShareAppManager.getInstance().getWhatsAppEntry();
            } else {
                shareAppEntry = ShareAppManager.getInstance().getInstagramEntry();
            }
            intent.setType("image/*");
            File file = this.postEntry.getImageTextEntry().getLocalPicFile(0);
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= 24) {
                String authority = this.context.getPackageName() + ".FileProvider";
                contentUri = FileProvider.getUriForFile(context, authority, file);
            } else {
                contentUri = Uri.fromFile(file);
            }
            intent.putExtra("android.intent.extra.STREAM", contentUri);
            intent.setComponent(new ComponentName(shareAppEntry.pkgName, shareAppEntry.appLauncherClassName));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, shareDescription + "\n" + shareUrl);

        // Lets the receiving app read the content URI; the plain-text case carries no URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a context that is not an Activity requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context != null) {
            context.startActivity(Intent.createChooser(intent, "Share to"));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is kept for onStart, which runs after this method in the fragment lifecycle
        // and sizes it.
        this.window = this.getDialog().getWindow();
        if (this.window != null) {
            this.window.setBackgroundDrawableResource(R.color.hp);
        }
        this.rootView = inflater.inflate(R.layout.cn, container, false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Dims the screen behind to 30% and makes the window a square whose side is the R.dimen.hh
     * size in pixels; nothing changes when onCreateView found no window.
     */
    @Override
    public void onStart() {
        super.onStart();
        Resources resources = this.context.getResources();
        if (this.window != null && resources != null) {
            WindowManager.LayoutParams windowParams = this.window.getAttributes();
            windowParams.dimAmount = 0.3f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            this.window.setAttributes(windowParams);
            int width = resources.getDimensionPixelOffset(R.dimen.hh);
            this.window.setLayout(width, width);
        }
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the host saved its state
     * does not throw, and skips the call when it is already added. If the first commit throws, one
     * retry removes and re-adds the fragment in a single transaction, and a second failure is only
     * logged.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isAdded()) {
            try {
                manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    manager.beginTransaction().remove(this).add(this, tag).commitAllowingStateLoss();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes the fragment through a state-loss-tolerant transaction instead of the default
     * dismissal, and does nothing when it is not attached to a fragment manager.
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null && isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
