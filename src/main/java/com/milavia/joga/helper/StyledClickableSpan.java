/*
 * Draws like ClickableColorSpan, but its View.OnClickListener is set after construction and can be
 * replaced or cleared later; until one is set, taps do nothing.
 */
package com.milavia.joga.helper;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Coloured text without underline that runs a click listener when tapped.
 */
public class StyledClickableSpan extends ClickableSpan {
    private final int color;
    private View.OnClickListener clickListener;

    public StyledClickableSpan(int color) {
        this.color = color;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Runs on every draw, so the colour fixed in the constructor overrides the text view's
        // link colour and the default underline is dropped.
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
