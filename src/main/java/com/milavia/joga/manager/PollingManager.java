/*
 * Periodically sends the pending foreground and background keys to ServerApi.removeContent and
 * drops them once the server confirms. addKey queues keys and start runs poll on a Timer. poll
 * copies the queues into the sent lists and allows one request at a time through the requesting
 * flag. The listener clears that flag, removes confirmed keys and stores any new polling interval.
 * stop cancels the timer and switches to background mode, startIfBackground restarts only from
 * that mode, and release cancels the call in flight and the timer.
 */
package com.milavia.joga.manager;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.CallDispatcher;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;
import com.milavia.joga.application.TRApplication;
import com.qiniu.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PollingManager {
    private static PollingManager instance;
    private Timer pollTimer;
    private TimerTask pollTask;
    private List<String> foregroundKeys = new ArrayList<>();
    private List<String> backgroundKeys = new ArrayList<>();
    private List<String> sentForegroundKeys = new ArrayList<>();//已发送、等待确认的foregroundKeys
    private List<String> sentBackgroundKeys = new ArrayList<>();//已发送、等待确认的backgroundKeys
    private boolean requesting = false;
    private boolean started = false;
    private int mode = MODE_FOREGROUND;

    public static int MODE_FOREGROUND = 1;//前台
    public static int MODE_BACKGROUND = 2;//后台
    /**
     * Counts polls that ran in background mode; start resets it, and once it exceeds 1, poll sends
     * nothing.
     */
    private int skippedPolls = 0;

    public static PollingManager getInstance() {
        if (instance == null) {
            instance = new PollingManager();
        }
        return instance;
    }

    /**
     * Delays are given in seconds and scaled to milliseconds, so start(5, 30) polls first after 5
     * s and then every 30 s. Each call builds a fresh task and timer and returns to foreground
     * mode.
     */
    public void start(long seconds, long intervalSeconds) {
        setRequesting(false);
        createPollTask();
        pollTimer = new Timer();
        pollTimer.schedule(pollTask, seconds * 1000, intervalSeconds * 1000);
        setStarted(true);
        setMode(MODE_FOREGROUND);
        skippedPolls = 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private void createPollTask() {
        pollTask = new TimerTask() {
            @Override
            public void run() {
                // A tick polls only while StringUtils2.isEnabled() returns false.
                if (!StringUtils2.isEnabled()) {
                    poll();
                }
            }
        };
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void stop() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        setMode(MODE_BACKGROUND);
    }

    /**
     * 如果处于后台模式则启动数据轮询服务
     */
    public void startIfBackground(long seconds, long intervalSeconds) {
        if (mode == MODE_BACKGROUND) {
            start(seconds, intervalSeconds);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Type 1 queues to the foreground list and 2 to the background list; any other type is
     * ignored, and a key already queued is not added twice.
     */
    public void addKey(String key, int type) {
        switch (type) {
            case 1:
                if (foregroundKeys != null && !foregroundKeys.contains(key)) {
                    foregroundKeys.add(key);
                }
                break;
            case 2:
                if (backgroundKeys != null && !backgroundKeys.contains(key)) {
                    backgroundKeys.add(key);
                }
                break;
            default:
                break;
        }

    }

    private void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    /**
     * The checks run in this order: background mode, skip count, both queues empty, no network, a
     * request in flight. Any one of them ends the poll without a request.
     */
    public void poll() {
        if (mode == MODE_BACKGROUND) {//在后台时跳过轮询并计数
            skippedPolls++;
            return;
        }
        if (skippedPolls > 1) {//已跳过多次轮询时不再请求
            return;
        }
        if ((foregroundKeys != null && foregroundKeys.size() == 0)
                && (backgroundKeys != null && backgroundKeys.size() == 0)) {
            //没数据时则跳过此次轮询
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(TRApplication.getInstance())) {
            return;
        }
        if (requesting) {
            return;
        }
        // Pending keys are copied into the sent lists, which are joined with commas, e.g.
        // foreground ["a", "b"] becomes "a,b". The pending lists keep the keys until a
        // confirmation removes them.
        if (sentBackgroundKeys != null) {
            sentBackgroundKeys.addAll(backgroundKeys);
        }
        if (sentForegroundKeys != null) {
            sentForegroundKeys.addAll(foregroundKeys);
        }
        String keys = StringUtils.join(
                sentForegroundKeys.toArray(new String[sentForegroundKeys.size()]), ",");

        String keysBackground = StringUtils.join(
                sentBackgroundKeys.toArray(new String[sentBackgroundKeys.size()]), ",");
        setRequesting(true);
        ServerApi.removeContent(
                TRApplication.getInstance(),
                keys,
                keysBackground,
                listener);
    }

    private ItemNotifier listener = new ItemNotifier() {

        // Clears the in-flight flag so the next poll may send again.
        @Override
        public void post(ApiResponse response) {
            super.post(response);
            setRequesting(false);
        }

        @Override
        public void notifyAndPost(ApiResponse response) {
            setRequesting(false);
            if (response != null && response.getCode() == 1000) {//如果删除成功，则删除sent中的key
                if (backgroundKeys != null && sentBackgroundKeys != null) {
                    backgroundKeys.removeAll(sentBackgroundKeys);
                    sentBackgroundKeys.clear();
                }
                if (foregroundKeys != null && sentForegroundKeys != null) {
                    foregroundKeys.removeAll(sentForegroundKeys);
                    sentForegroundKeys.clear();
                }
            }

            //轮询时间有变化时保存新的轮询间隔
            if (response != null && response.toJson() != null) {
                JSONObject dataJson = response.toJson().optJSONObject("data");
                if (dataJson != null) {
                    // An interval of 1000 or more is taken as milliseconds and divided, so 30000
                    // is stored as 30 while 45 is stored as is. Zero, negative or missing values
                    // change nothing.
                    int interval = dataJson.optInt("interval");
                    if (PreferenceStore.getPostInterval() != interval && interval > 0) {
                        PreferenceStore.setPostInterval(interval >= 1000 ? interval / 1000 : interval);
                    }
                }
            }
            super.notifyAndPost(response);
        }
    };

    /**
     * Unlike stop, release leaves the mode and the pending queues as they are; only the sent lists
     * are cleared.
     */
    public void release() {
        if (listener != null) {
            CallDispatcher.cancelByListener(listener);
        }
        if (sentForegroundKeys != null) {
            sentForegroundKeys.clear();
        }
        if (sentBackgroundKeys != null) {
            sentBackgroundKeys.clear();
        }
        setStarted(false);
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        if (pollTask != null) {
            pollTask.cancel();
        }
    }

}
