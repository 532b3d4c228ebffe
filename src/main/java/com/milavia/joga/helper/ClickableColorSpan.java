/*
 * A ClickableSpan that paints its text in one fixed colour and forwards taps to the listener given
 * at construction; with a null listener the span stays tappable but does nothing.
 */
package com.milavia.joga.helper;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Coloured text without underline whose taps go to a listener.
 */
public class ClickableColorSpan extends ClickableSpan {
    public interface OnSpanClickListener {
        void onSpanClick(View v);
    }

    private final int color;
    private final OnSpanClickListener listener;

    public ClickableColorSpan(int color, OnSpanClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onSpanClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // color is used as an ARGB colour int, not a resource id, and replaces the link colour the
        // text view would otherwise apply.
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
