/*
 * Every constructor passes the application context rather than the caller's to PLVideoTextureView,
 * so this video view holds no reference to an activity context.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pili.pldroid.player.widget.PLVideoTextureView;

public class TRVideoView extends PLVideoTextureView {
    public TRVideoView(Context context) {
        super(context.getApplicationContext());
    }

    public TRVideoView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    public TRVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
    }
}
