/*
 * A URLSpan that keeps its link colour but drops the underline, and lets a caller take over taps
 * in place of opening the address.
 */
package com.milavia.joga.view;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link without underline; a click listener, when set, replaces opening the address.
 */
public class URLSpanNoUnderline extends URLSpan {
    private View.OnClickListener clickListener;

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick(widget);
        } else {
            // With no listener set, URLSpan's own handling opens the address.
            super.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super first sets the link colour and the underline, and the underline is then switched
        // off, so this order keeps the colour and removes the line.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
