/*
 * Accumulates how long one page is visible while the app is in the foreground and reports the
 * running total to PageStats. visibleStartTime is 0 while no span is open. countVisibleTime opens
 * a span when passed true and closes it into totalVisibleTime when passed false.
 */
package com.milavia.joga.usetime;

import com.milavia.joga.stats.event.PageStats;

public class PageUseTimer {
    // 可见状态
    private boolean visible;
    // page的类型
    private int pageType;
    //可见总时长
    private long totalVisibleTime = 0;
    //可见的开始时间
    private long visibleStartTime = 0;

    public PageUseTimer(int pageType) {
        UseTimeTracker.logUseTime("TRPageUseTime new pageType = " + pageType);
        this.pageType = pageType;
        visible = false;
        totalVisibleTime = 0;
        visibleStartTime = 0;
    }

    // 设置页面可见状态
    public void setPageVisible(boolean isVisible) {
        UseTimeTracker.logUseTime("TRPageUseTime mPageType = " + pageType + " setPageVisible isVisibleToUser = " + isVisible);
        visible = isVisible;
        countVisibleTime(isVisible);
    }

    // 切到前台
    public void switchToForeground() {
        UseTimeTracker.logUseTime("TRPageUseTime mPageType = " + pageType + " switchToForeground isVisibleToUser = " + visible);
        // Uses the remembered visible flag, so a span reopens only for a page that was visible
        // when the app left the foreground.
        countVisibleTime(visible);
    }

    // 切到后台
    public void switchToBackground() {
        UseTimeTracker.logUseTime("TRPageUseTime mPageType = " + pageType + " switchToBackground isVisibleToUser = " + visible);
        // Closes the span without changing visible.
        countVisibleTime(false);
    }

    // 可见时间计算
    public void countVisibleTime(boolean isVisible) {
        UseTimeTracker.logUseTime("TRPageUseTime mPageType = " + pageType + " countVisibleTime isVisible = " + isVisible + " totalTime = " + totalVisibleTime);
        if (isVisible) {
            if (visibleStartTime == 0) {
                //visibleStartTime 不为0说明页面已经可见了，
                // 这里只记一次时间
                visibleStartTime = System.currentTimeMillis();
            }
        } else {
            // For a span opened at 10,000 ms and closed at 25,000 ms, 15,000 is added.
            if (visibleStartTime > 0) {
                totalVisibleTime += System.currentTimeMillis() - visibleStartTime;
                visibleStartTime = 0;
            }
        }
    }

    //上报页面使用时长
    public void reportPageUseTime() {
        // A running span is included in the report, and the timer keeps running from now on.
        if (visibleStartTime > 0) {
            long now = System.currentTimeMillis();
            totalVisibleTime += now - visibleStartTime;
            visibleStartTime = now;
        }

        UseTimeTracker.logUseTime("TRPageUseTime reportPageUseTime mPageType = " + pageType + " mVisibleTotalTime = " + totalVisibleTime);
        // totalVisibleTime is never reset, so each report sends the cumulative total since this
        // timer was created.
        PageStats.trackPageView(String.valueOf(pageType), totalVisibleTime);
    }
}
