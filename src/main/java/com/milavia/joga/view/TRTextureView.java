/*
 * A TextureView that keeps the first SurfaceTexture it receives and puts it back whenever a new
 * one becomes available, so whatever draws into that texture keeps appearing when the view gets a
 * new surface. It registers itself as its own listener and forwards the available, size-changed
 * and updated callbacks to an optional external listener. The size setters store their values and
 * request a layout only when a value actually changes.
 */
package com.milavia.joga.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.milavia.joga.player.VideoPlayerManager;

public class TRTextureView extends TextureView implements TextureView.SurfaceTextureListener{
	/**
	 * Holds the first SurfaceTexture received; later availability callbacks do not replace it.
	 */
	public SurfaceTexture surfaceTexture;
	private Matrix matrix;
	private TextureView.SurfaceTextureListener surfaceListener;
	private int videoWidth;
	private int videoHeight;
	private int screenSize;
	private int coverWidth;
	private int coverHeight;
	
	public TRTextureView(Context context) {
		this(context, null);
	}
	
	public TRTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TRTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		matrix = new Matrix();
		// Goes through the override below, which registers this view with TextureView and leaves
		// surfaceListener unset.
		setSurfaceTextureListener(this);
		setBackground(null);
		VideoPlayerManager.log("TRTextureView");
	}

	public void setScreenSize(int screenSize) {
		this.screenSize = screenSize;
	}

	public void setCoverSize(int coverWidth, int coverHeight) {
		if (this.coverWidth != coverWidth || this.coverHeight != coverHeight) {
			this.coverWidth = coverWidth;
			this.coverHeight = coverHeight;
			requestLayout();
		}
	}

	public void setVideoSize(int w, int h) {
		if (this.videoWidth != w || this.videoHeight != h) {
			this.videoWidth = w;
			this.videoHeight = h;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		VideoPlayerManager.log("TRTextureView onDetachedFromWindow");
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		VideoPlayerManager.log("TRTextureView dispatchDraw");
	}

	/**
	 * 始终把自己注册为监听器，外部传入的监听器只接收转发的回调
	 */
	@Override
	public void setSurfaceTextureListener(SurfaceTextureListener listener) {
		super.setSurfaceTextureListener(this);
		// Storing this would make the view forward every callback to itself without end; passing
		// null clears the external listener.
		if(listener != this) {
			surfaceListener = listener;
		}
	}

	//SurfaceTexture可用的时候会触发
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		if(surfaceListener != null) {
			// The external listener is called first, and with the newly supplied surface rather
			// than the stored one.
			surfaceListener.onSurfaceTextureAvailable(surface, width, height);
		}
		if(surfaceTexture == null) {
			//第一次
			surfaceTexture = surface;
		} else {
			//再次
			setSurfaceTexture(surfaceTexture);
		}
		VideoPlayerManager.log("onSurfaceTextureAvailable width = " + width + " height = " + height + " ; " + surface + " ; " + surfaceTexture);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		if(surfaceListener != null) {
			surfaceListener.onSurfaceTextureSizeChanged(surface, width, height);
		}
		VideoPlayerManager.log("onSurfaceTextureSizeChanged width = " + width + " height = " + height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		VideoPlayerManager.log("onSurfaceTextureDestroyed");
		// Returning false tells TextureView not to release the texture, which is what lets the
		// stored one be set again; this callback is not forwarded to surfaceListener.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		if(surfaceListener != null) {
			surfaceListener.onSurfaceTextureUpdated(surface);
		}
	}
}
