/*
 * A lazily created shared monitor samples received network traffic once per second on a Timer
 * thread and keeps the latest rate. start records a baseline and schedules updateSpeed. Each tick
 * divides the KB received since the previous sample by the elapsed milliseconds and stores the
 * result, which getLastSpeed and getSpeedText read. stop cancels the timer and task and clears
 * them so that a later start can schedule fresh ones.
 */
package com.milavia.components.utils;

import android.annotation.SuppressLint;
import android.net.TrafficStats;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedMonitor {
    @SuppressLint("StaticFieldLeak")
    private static NetSpeedMonitor instance;

    private long lastRxBytes = 0;
    private long lastTime = 0;
    /**
     * Static, unlike the other counters, so the last reading survives stop and start and is shared
     * by every instance.
     */
    private static long lastSpeed;
    private boolean running = false;

    private TimerTask timerTask;
    private Timer timer;

    private void initTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                updateSpeed();
            }
        };
    }

    public static NetSpeedMonitor getInstance() {
        if (instance == null) {
            instance = new NetSpeedMonitor();
        }
        return instance;
    }

    public void start() {
        // Calling start while already running does nothing. A cancelled Timer cannot be
        // rescheduled, so stop clears both objects and this method builds new ones.
        if (running) return;

        lastRxBytes = getTotalRxKb();
        lastTime = System.currentTimeMillis();

        if (null == timer) {
            timer = new Timer();
        }
        if (null == timerTask) {
            initTask();
        }

        // The first tick runs immediately (delay 0), and later ticks run every 1,000 ms.
        timer.schedule(timerTask, 0, 1000);
        running = true;
    }

    /**
     * The per-uid query only gates the result. When it reports UNSUPPORTED this returns 0;
     * otherwise it returns the device-wide received byte total divided down to whole KB.
     */
    private long getTotalRxKb() {
        if (TrafficStats.getUidRxBytes(AppState.getApplication().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED)
        {
            return 0;
        }
        else
        {
            return (TrafficStats.getTotalRxBytes()/1024);
        }
    }

    private void updateSpeed() {
        long currentRx = getTotalRxKb();
        long currentTime = System.currentTimeMillis();
        long totalBytes = currentRx - lastRxBytes;
        long lastTimeGap = currentTime - lastTime;

        //速度计算（接收的KB * 1000 / 间隔毫秒数 -> KB/s）
        long speed = lastTimeGap == 0 ? 0 : (totalBytes * 1000) / lastTimeGap;

        // Both baselines advance every tick, so each reading covers only the last interval; 300 KB
        // received over 1,000 ms gives 300 KB/s, and a 0 ms gap gives 0.
        lastTime = currentTime;
        lastRxBytes = currentRx;

        lastSpeed = speed;
    }

    public long getLastSpeed() {
        return lastSpeed;
    }

    public String getSpeedText() {
        return String.valueOf(lastSpeed);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timer = null;
        timerTask = null;
        running = false;
    }
}
