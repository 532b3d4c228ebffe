/*
 * Lets the user pick a local video, or record a new one, preview it with a seek bar and hand it on
 * for publishing. The constructed LocalVideoLoader queries videos in onCreate and reports through
 * loadListener, which fills TRLocalMediaView and preselects the first entry for playback. Item
 * clicks, the debounced top-bar buttons and the camera result all end in
 * SelectedTagManager.selectSingle on the chosen path. Then the Next button either returns
 * RESULT_OK to the host or opens TRPublishActivity. Playback position is polled through
 * progressHandler every 200 ms while the video plays, and the seek listener pauses and restarts
 * that loop.
 */
package com.milavia.joga.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.components.entry.TRLocalVideoEntry;
import com.milavia.components.utils.FileUtils;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.adapter.LocalVideoAdapter;
import com.milavia.joga.activity.TRPublishActivity;
import com.milavia.joga.callback.DebouncedClickListener;
import com.milavia.joga.data.LocalVideoLoader;
import com.milavia.joga.helper.PermissionHelper;
import com.milavia.joga.manager.SelectedTagManager;
import com.milavia.joga.stats.event.UploadStats;
import com.milavia.joga.view.TRLocalMediaView;
import com.milavia.joga.view.TRVideoView;
import com.funny.joga.R;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TRLocalMediaFragment extends TRBaseFragment {
    private LocalVideoLoader videoLoader;
    private TRLocalMediaView mediaView;
    private TextView nextButton;
    private View emptyView;
    /**
     * -1 means nothing is chosen yet; itemClickListener compares it with the clicked position, so
     * clicking the current item again does nothing.
     */
    private int selectedIndex = -1;
    private long selectedSize;
    private SelectedTagManager selectionManager;
    /**
     * selectedPath is what the player loads and what Next checks; recordedPath is the capture
     * target, set before the camera starts and read back in onActivityResult.
     */
    private String selectedPath, recordedPath;
    private TRVideoView videoView;
    private ImageView playButton;
    private final static int MSG_WHAT_AUDIO_PLAY_PROGRESS = 1;
    private final static int MSG_WHAT_VIDEO_PLAY_PROGRESS = 2;
    // 1 = playing, 3 = paused
    private int playState = 4;
    private LinearLayout controlBar;
    private TextView currentTimeText;
    private TextView durationText;
    private android.widget.SeekBar seekBar;
    /**
     * Assigned in onAttach, which runs before onCreate, so onCreate can use it for the content
     * resolver.
     */
    private Context context;
    private boolean fromPublish;
    private long videoDuration;
    /**
     * True while the user drags the seek bar; updateProgress then skips its work and the handler
     * does not post the next poll.
     */
    private boolean seeking;
    private AudioManager audioManager;
    /**
     * Runs on the thread that created the fragment; each message reads the position once and,
     * while the video plays and no drag is active, posts the next message 200 ms later.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_AUDIO_PLAY_PROGRESS:
                    // Clears both message kinds so that the loop restarted after a seek runs
                    // alone, not next to an older video loop.
                    progressHandler.removeMessages(MSG_WHAT_AUDIO_PLAY_PROGRESS);
                    progressHandler.removeMessages(MSG_WHAT_VIDEO_PLAY_PROGRESS);
                    if (!videoView.isPlaying()) {
                        return false;
                    }
                    long pos = updateProgress();
                    if (pos == -1L) {
                        return false;
                    }
                    // The loop ends here during a drag; onStopTrackingTouch posts a new message to
                    // restart it.
                    if (!seeking) {
                        progressHandler.sendEmptyMessageDelayed(MSG_WHAT_AUDIO_PLAY_PROGRESS, 200);
                    }
                    break;
                case MSG_WHAT_VIDEO_PLAY_PROGRESS:
                    progressHandler.removeMessages(MSG_WHAT_VIDEO_PLAY_PROGRESS);
                    if (!videoView.isPlaying()) {
                        return false;
                    }

                    long videoPos = updateProgress();
                    if (videoPos == -1L) {
                        return false;
                    }

                    if (!seeking) {
                        progressHandler.sendEmptyMessageDelayed(MSG_WHAT_VIDEO_PLAY_PROGRESS, 200);
                    }
                    break;
            }
            return false;
        }
    });


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments carry a whole Intent under "intent"; its from_publish flag decides whether
        // Next and a finished recording return a result or open the publish screen.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Intent intent = bundle.getParcelable("intent");
            if (intent != null) {
                fromPublish = intent.getBooleanExtra("from_publish", false);
            }
        }

        selectionManager = SelectedTagManager.getInstance();
        selectionManager.setMode(1);
        videoLoader = new LocalVideoLoader(context.getContentResolver());
        videoLoader.setListener(loadListener);
        // The query starts before the view exists; results arrive through loadListener.
        videoLoader.queryVideos();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before setupPlayerListeners, which dereferences videoView.
        initTopBar(view);
        initMediaViews(view);
        setupPlayerListeners();
    }

    private void setupPlayerListeners() {
        // Starts the poll once; the handler stops at once if nothing is playing yet.
        progressHandler.sendEmptyMessage(MSG_WHAT_VIDEO_PLAY_PROGRESS);
        videoView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int p) {
                onPlaybackReady();
            }
        });

        videoView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                // Completion also goes through onPlaybackReady, which calls start again, so a
                // finished preview is started once more instead of staying stopped.
                onPlaybackReady();
            }
        });

        videoView.setOnSeekCompleteListener(new PLOnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                onPlaybackReady();
            }
        });
    }


    /**
     * Shared by prepare, completion and seek-complete: drops any pending poll so only one loop
     * runs, starts the player, marks it playing and restarts polling at once.
     */
    private void onPlaybackReady() {
        progressHandler.removeMessages(MSG_WHAT_VIDEO_PLAY_PROGRESS);
        videoView.start();
        playState = 1;
        progressHandler.sendEmptyMessage(MSG_WHAT_VIDEO_PLAY_PROGRESS);
    }

    private void initTopBar(View view) {
        View topBar = view.findViewById(R.id.hg);
        ImageView closeButton = view.findViewById(R.id.hr);
        closeButton.setImageResource(R.drawable.l2);
        closeButton.setOnClickListener(clickListener);
        topBar.setBackgroundColor(context.getResources().getColor(R.color.b5));
        nextButton = topBar.findViewById(R.id.sd);
        TextView topBarTitle = topBar.findViewById(R.id.ut);
        topBarTitle.setText(getString(R.string.kb));
        topBarTitle.setTextColor(context.getResources().getColor(2131099987));
        nextButton.setText(getText(R.string.ca));
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(clickListener);
    }

    private void initMediaViews(View view) {
        emptyView = view.findViewById(R.id.tj);
        mediaView = (TRLocalMediaView) view.findViewById(R.id.ka);
        mediaView.setOnClickItemListener(itemClickListener);
        videoView = view.findViewById(R.id.xr);
        controlBar = view.findViewById(R.id.k9);
        playButton = view.findViewById(R.id.pm);
        currentTimeText = view.findViewById(R.id.ta);
        durationText = view.findViewById(R.id.uv);
        seekBar = view.findViewById(R.id.oq);
        seekBar.setOnSeekBarChangeListener(seekListener);
        playButton.setOnClickListener(clickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressHandler.removeCallbacksAndMessages(null);
        if (null != videoLoader) {
            videoLoader.release();
            videoLoader = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    private final TRLocalMediaView.OnItemClickListener itemClickListener = new TRLocalMediaView.OnItemClickListener() {

        @Override
        public void onItemClick(TRLocalVideoEntry entry, int position) {
            LocalVideoAdapter adapter = mediaView.getLocalMediaAdapter();
            if (entry.isCamera()) {
                // If the camera permission is already held, capture starts now; otherwise the
                // grant arrives in onRequestPermissionsResult, which launches capture there.
                if (PermissionHelper.checkPermissions(TRLocalMediaFragment.this, 16064, Manifest.permission.CAMERA)) {
                    launchVideoCapture();
                }
            } else if (selectedIndex != position) {
                String videoPath = entry.getVideoPath();
                // A blank path or a file that no longer exists shows a toast and leaves the
                // previous selection and playback untouched.
                if (StringUtils2.isBlankOrNull(videoPath) || FileUtils.getExistingFile(videoPath) == null ||
                        !FileUtils.getExistingFile(videoPath).exists()) {
                    ToastUtils.showToast(context, getString(R.string.mq),
                            Toast.LENGTH_SHORT);
                    return;
                }
                // Size and path are stored before selectSingle, so Next uses this entry even when
                // selectSingle returns false.
                selectedSize = entry.getVideoSize();
                selectedPath = videoPath;
                if (selectionManager.selectSingle(entry.getVideoPath())) {
                    // Only when selectSingle accepts the path are the old and new rows redrawn
                    // with the "fresh" payload and playback switched.
                    if (selectedIndex != -1) {
                        adapter.refreshItem(selectedIndex, "fresh");
                    }
                    adapter.refreshItem(position, "fresh");
                    startVideoPlayback();
                    updatePlayButtonIcon();
                }
                // Updated whether or not selectSingle succeeded, so the same row cannot be
                // re-clicked to retry.
                selectedIndex = position;
            }
        }
    };

    /**
     * Clicks closer together than the 500 passed to DebouncedClickListener are dropped.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener(500) {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.hr:
                    cancelSelection();
                    break;

                case R.id.sd:
                    // Next is refused when no video is chosen or when the size from getVideoSize
                    // exceeds 50, for example an entry reporting 51.
                    if (selectedSize > 50 || TextUtils.isEmpty(selectedPath)) {
                        ToastUtils.showToast(context, getString(R.string.mx),
                                Toast.LENGTH_LONG);
                        return;
                    }
                    UploadStats.trackUpload("upload_choose_img_next");
                    // When opened from the publish screen, finishing with RESULT_OK sends the user
                    // back; otherwise the publish screen is started and this host is finished.
                    if (fromPublish) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    } else {
                        openPublish();
                    }
                    break;

                case R.id.pm:
                    togglePlayback();
                    break;
                default:
                    break;
            }
        }
    };

    private LocalVideoLoader.LoadListener loadListener = new LocalVideoLoader.LoadListener() {
        @Override
        public void onVideosLoaded(List<TRLocalVideoEntry> videos) {
            // A non-empty list shows the player and its controls and enables Next; an empty one
            // hides them, shows emptyView and disables Next at half opacity.
            if (videos != null && videos.size() > 0) {
                videoView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                currentTimeText.setVisibility(View.VISIBLE);
                durationText.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                nextButton.setEnabled(true);
                nextButton.setAlpha(1.0f);
                onEntriesLoaded(videos);
            } else {
                playButton.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                currentTimeText.setVisibility(View.GONE);
                durationText.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                nextButton.setAlpha(0.5f);
                nextButton.setEnabled(false);
                List<TRLocalVideoEntry> entryList = new ArrayList<>();
                // An empty list is passed rather than null, so the media view still gets a list to
                // display.
                showEmptyEntries(entryList);
            }
        }
    };

    private void launchVideoCapture() {
        // Recordings go to a Movies folder under external storage, named VID_ plus the current
        // millisecond time with .mp4.
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "Movies");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        recordedPath = cacheDir.getAbsolutePath() + "/VID_" + System.currentTimeMillis()
                + ".mp4";
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Uri videoUri;
        if (Build.VERSION.SDK_INT >= 24) {
            String authority = context.getPackageName() + ".FileProvider";
            videoUri = FileProvider.getUriForFile(context, authority,
                    new File(recordedPath));
        } else {
            videoUri = Uri.fromFile(new File(recordedPath));
        }
        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        // Request code 1001 is the one onActivityResult checks.
        startActivityForResult(takeVideoIntent, 1001);
    }

    private void showEmptyEntries(List<TRLocalVideoEntry> videos) {
        mediaView.setEmptyData(videos);
    }

    private void onEntriesLoaded(List<TRLocalVideoEntry> videos) {
        // The index is set to 1 while the path comes from element 0, so a later click on position
        // 1 is ignored by the selectedIndex check in itemClickListener.
        selectedIndex = 1;
        selectedPath = videos.get(0).getVideoPath();
        selectedSize = videos.get(0).getVideoSize();
        selectionManager.selectSingle(selectedPath);
        mediaView.setDataChange(videos);
        // Playback starts only if the first entry's file still exists; otherwise a toast is shown
        // and the entry stays selected.
        if (!StringUtils2.isBlankOrNull(selectedPath) && FileUtils.getExistingFile(selectedPath) != null
                && FileUtils.getExistingFile(selectedPath).exists()) {
            startVideoPlayback();
        } else {
            ToastUtils.showToast(context, getString(R.string.mq),
                    Toast.LENGTH_LONG);
        }
    }

    private void startVideoPlayback() {
        if (videoView != null) {
            // setVideoPath then start; playState is set to 1 here without waiting for onPrepared,
            // which calls start again when it fires.
            videoView.setVideoPath(selectedPath);
            videoView.start();
            playState = 1;
        }
    }

    private void updatePlayButtonIcon() {
        if (playState == 1) {
            playButton.setImageResource(R.drawable.kp);
        } else {
            playButton.setImageResource(R.drawable.kq);
        }
    }

    /**
     * 暂停或播放视频
     */
    private void togglePlayback() {
        // Pausing leaves the poll to stop on its next tick because isPlaying turns false; resuming
        // must post a new message because the loop is not running.
        if (playState == 1) {
            videoView.pause();
            playState = 3;
        } else {
            videoView.start();
            playState = 1;
            progressHandler.sendEmptyMessage(MSG_WHAT_VIDEO_PLAY_PROGRESS);
        }
        updatePlayButtonIcon();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing video is paused, so onResume can tell from playState != 1 that it should
        // restart.
        if (playState == 1) {
            videoView.pause();
            playState = 3;
        }

    }

    private void cancelSelection() {
        UploadStats.trackUpload("upload_choose_img_exit");
        // Clears the shared selection before finishing so no path stays selected after exit.
        selectionManager.getSelectedTags().clear();
        finishHostActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        UploadStats.trackUpload("upload_choose_img_show");
        // Re-applies selectedPath before start, so after onPause the preview is loaded again
        // rather than only resumed.
        if (videoView != null && playState != 1) {
            if (!TextUtils.isEmpty(selectedPath)) {
                if (!StringUtils2.isBlankOrNull(selectedPath)) {
                    videoView.setVideoPath(selectedPath);
                }
                videoView.start();
                playState = 1;
                updatePlayButtonIcon();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK
                && requestCode == 1001) {
            // A recording over 50 is rejected with a toast, and its path is still passed to
            // FileUtils.notifyMediaScanner.
            if (FileUtils.availableMb(recordedPath) > 50) {
                ToastUtils.showToastRes(getContext(), R.string.mx);
                FileUtils.notifyMediaScanner(context, recordedPath);
            } else {
                //选中创建
                if (selectionManager.selectSingle(recordedPath)) {
                    // A recording that selectSingle accepts takes the same exit as the Next
                    // button.
                    if (fromPublish) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    } else {
                        openPublish();
                    }
                }
            }
        }
    }

    private void openPublish() {
        Intent intent = new Intent(getActivity(),
                TRPublishActivity.class);
        // The "local_media" publish_tag tells TRPublishActivity where the request came from; the
        // host is finished after starting it.
        intent.putExtra("publish_tag", "local_media");
        startActivity(intent);
        Activity activity = getActivity();
        if (activity != null)
            activity.finish();
    }

    /**
     * Returns 0 without touching the UI when there is no player or a drag is active; otherwise it
     * returns the current position after updating the seek bar and both time labels.
     */
    private long updateProgress() {
        if (videoView == null || seeking)
            return 0;
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // Scales the position to thousandths of the duration, e.g. position 30000 and
                // duration 120000 give 1000*30000/120000 = 250; the duration > 0 check avoids
                // dividing by zero.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
        }
        // Cached so the seek listener can map a seek-bar value back to a time without asking the
        // player.
        videoDuration = duration;
        if (durationText != null)
            durationText.setText(formatTime(videoDuration));
        if (currentTimeText != null)
            currentTimeText.setText(formatTime(position));
        return position;
    }

    /**
     * Milliseconds to clock text, adding an hour field only when needed: 3725000 gives 3725 s, 1
     * h, 2 min, 5 s and "01:02:05"; 65000 gives "01:05".
     */
    private static String formatTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            seeking = true;
            // Stops the video poll so it does not move the thumb while the user drags it.
            progressHandler.removeMessages(MSG_WHAT_VIDEO_PLAY_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            // Reverses the scaling in updateProgress: with videoDuration 120000 and progress 250,
            // the label shows 30000 ms as "00:30".
            long curPosition = videoDuration * progress / 1000L;
            String text = formatTime(curPosition);
            if (currentTimeText != null)
                currentTimeText.setText(text);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            long duration = videoDuration;
            long curPosition = duration * bar.getProgress() / 1000L;
            videoView.seekTo((int) curPosition);
            // Unmutes the music stream after the seek.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            seeking = false;
            // Clears seeking before posting, since the handler reposts only when seeking is false.
            progressHandler.sendEmptyMessageDelayed(MSG_WHAT_AUDIO_PLAY_PROGRESS, 0);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is cancelled, is ignored; only the first result is
        // checked and it launches capture.
        if (grantResults == null || grantResults.length <= 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchVideoCapture();
        }
    }
}
