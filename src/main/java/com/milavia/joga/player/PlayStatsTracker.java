/*
 * Accumulates playback and buffering time in milliseconds from paired start/stop signals, reports
 * the totals through HomeStats, and then zeroes them. Each track method expects a true call
 * followed by a false call; the time between them is added to the matching total. A separate
 * sampler on the main looper reads the device's received-byte counter once a second to produce a
 * rough download speed for display.
 */
package com.milavia.joga.player;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import com.milavia.joga.stats.event.HomeStats;

public class PlayStatsTracker {
    private long playStartTime;
    private long totalPlayTime;
    private long bufferStartTime;
    private long totalBufferTime;
    private long speedKbps;
    private Handler handler = new Handler(Looper.getMainLooper());

    public PlayStatsTracker() {
        // The sampler reschedules itself every second from construction on, so each instance keeps
        // a main-thread callback running.
        handler.postDelayed(speedSampler, 1000);
    }

    public void trackPlaying(boolean start) {
        if (start) {
            playStartTime = System.currentTimeMillis();
        } else {
            // Zero means no interval is open, so a second false call adds nothing, while a second
            // true call overwrites the start and drops the earlier interval.
            if (playStartTime > 0) {
                addPlayTime(System.currentTimeMillis() - playStartTime);
                playStartTime = 0;
            }
        }
    }

    private void addPlayTime(long time) {
        totalPlayTime += time;
        VideoPlayerManager.log("addPlayTime playTime = " + time);
    }

    public void reportPlayTime() {
        HomeStats.trackVideoPlay(totalPlayTime);
        VideoPlayerManager.log("addPlayTime mTotalPlayTime = " + totalPlayTime);
        // Reset after reporting so the next report counts only time added since this one.
        totalPlayTime = 0;
    }

    public void trackBuffering(boolean start) {
        if (start) {
            bufferStartTime = System.currentTimeMillis();
        } else {
            if (bufferStartTime > 0) {
                addBufferTime(System.currentTimeMillis() - bufferStartTime);
                bufferStartTime = 0;
            }
        }
    }

    private void addBufferTime(long time) {
        totalBufferTime += time;
        VideoPlayerManager.log("addBufferTime bufferTime = " + time);
    }

    public void reportLoading(PlaybackStatus status) {
        if (status != null) {
            // Closes any open buffering interval first so that its time is included in the
            // reported total.
            trackBuffering(false);
            HomeStats.trackVideoLoadingCount(status.getBufferingCount(), totalBufferTime);
            VideoPlayerManager.log("reportLoadingCount mTotalBufferTime = " + totalBufferTime);
            status.resetBufferingCount();
            totalBufferTime = 0;
        }
    }

    public void reportPreparedTime(int preparedTime) {
        HomeStats.trackVideoLoading((long) preparedTime);
    }

    public String getSpeedText() {
        return speedKbps + "kb/s";
    }

    private long lastTraffic = 0;

    private Runnable speedSampler = new Runnable() {
        @Override
        public void run() {
            long traffic = readTraffic();
            if (lastTraffic != 0) {
                // First sample only seeds lastTraffic; e.g. totals 5,242,880 then 5,767,168 one
                // second apart give 524,288 / 1024 = 512, shown as "512kb/s".
                speedKbps = (traffic - lastTraffic) / 1024;
            }
            lastTraffic = traffic;
            handler.postDelayed(speedSampler, 1000);
        }
    };

    private long readTraffic() {
        long received = TrafficStats.getTotalRxBytes();
        long send = TrafficStats.getTotalTxBytes();
        // Returns 0 only when both counters are unsupported, which also keeps the next sample from
        // computing a speed; the upload counter is read only for this check.
        if (received == TrafficStats.UNSUPPORTED && send == TrafficStats.UNSUPPORTED) {
            return 0;
        }
        //received为下载，send为上传
        return received;
    }

}
