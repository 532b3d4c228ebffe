package com.milavia.joga.callback;

import android.view.View;

import java.util.Calendar;

/**
 * 按钮点击事件防颤抖类
 * 可以设置点击的间隔时间，若在该间隔时间内，将忽略
 */
public abstract class DebouncedClickListener implements View.OnClickListener
{
    //make sure only one click is processed within a specific time period
    private int intervalMillis = 2000;  //defaults to two seconds
    protected long lastClickTime = 0;

    public DebouncedClickListener()
    {
    }

    public DebouncedClickListener(int minIntervalMillis)
    {
        this.intervalMillis = minIntervalMillis;
    }

    @Override
    public void onClick(View v)
    {
        long clickTime = Calendar.getInstance().getTimeInMillis();
        // The gap must exceed the interval strictly; abs means a backwards clock jump also passes.
        // lastClickTime starts at 0, so the first click passes.
        if(Math.abs(clickTime - lastClickTime) > intervalMillis)
        {
            lastClickTime = clickTime;
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
