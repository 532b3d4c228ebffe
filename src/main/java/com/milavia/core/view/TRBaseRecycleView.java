/*
 * RecyclerView built on the application context. It routes scroll events through one internal
 * listener, registered lazily the first time either kind of scroll listener is set. That listener
 * forwards each event to the single user listener and, when scrolling stops, calls the idle
 * listeners in registration order. Vertical fling speed is scaled by flingScale. Touch handling
 * lets the parent intercept only moves that are more vertical than horizontal.
 */
package com.milavia.core.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class TRBaseRecycleView extends RecyclerView {

	public interface OnScrollIdleListener {

		public void onScrollIdle();
	}

	/**
	 * Only one user listener is kept; setting a new one replaces the old.
	 */
	private RecyclerView.OnScrollListener userScrollListener;

	private RecyclerView.OnScrollListener internalScrollListener;

	/**
	 * Idle callbacks; duplicates are kept out by an equals check when adding.
	 */
	private ArrayList<OnScrollIdleListener> listeners;

	private double flingScale = 1.0;
	
	private int lastTouchX = 0;
	private int lastTouchY = 0;

	public TRBaseRecycleView(Context context) {
		super(context.getApplicationContext());
		listeners = new ArrayList<OnScrollIdleListener>();
		initFlingScale();

	}

	public TRBaseRecycleView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
		listeners = new ArrayList<OnScrollIdleListener>();
		initFlingScale();
	}

	public TRBaseRecycleView(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
		listeners = new ArrayList<OnScrollIdleListener>();
		initFlingScale();

	}

	public void setImageViewOnQDScrollListener(OnScrollIdleListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		this.attachInternalScrollListener();
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.userScrollListener = listener;
		attachInternalScrollListener();
	}

	/**
	 * Only forwarding stops; the internal listener stays registered with the superclass.
	 */
	public void clearOnScrollListener() {
		this.userScrollListener = null;
	}

	public void removeScrollIdleListener(OnScrollIdleListener listener) {
		listeners.remove(listener);
	}

	public void notifyScrollIdle() {
		// Listeners must not add or remove themselves inside onScrollIdle, since the ArrayList
		// iterator would then throw ConcurrentModificationException.
		for (OnScrollIdleListener listener : listeners) {
			listener.onScrollIdle();
		}
	}

	public void attachInternalScrollListener() {
		// The null check keeps the internal listener from being added twice, which would forward
		// every event twice.
		if (internalScrollListener != null)
			return;

		internalScrollListener = new OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

				super.onScrollStateChanged(recyclerView, newState);
				if (TRBaseRecycleView.this.userScrollListener != null) {
					TRBaseRecycleView.this.userScrollListener.onScrollStateChanged(recyclerView, newState);
				}

				// scroll state 0: scrolling has stopped
				if (newState == 0)
					TRBaseRecycleView.this.notifyScrollIdle();
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				super.onScrolled(recyclerView, dx, dy);
				if (TRBaseRecycleView.this.userScrollListener != null) {
					TRBaseRecycleView.this.userScrollListener.onScrolled(recyclerView, dx, dy);
				}

			}

		};
		super.addOnScrollListener(internalScrollListener);
	}

	public boolean isScrolling() {
		// Scroll state 0 is SCROLL_STATE_IDLE, so dragging and settling both count as scrolling.
		return (this.getScrollState() != 0);
	}

	public void setflingScale(double scale) {
		this.flingScale = scale;
	}

	private void initFlingScale() {		
		String value = "1.0";		
		flingScale = Float.parseFloat(value);
	}

	@Override
	public boolean fling(int velocityX, int velocityY) {
		// Only vertical velocity is scaled; with flingScale 1.5, a velocityY of 2001 becomes 3001
		// once the cast truncates 3001.5.
		return super.fling(velocityX, (int) (velocityY * flingScale));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			lastTouchX = x;
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int offsetX = 0;
			int offsetY = 0;
			offsetX += Math.abs(x - lastTouchX);
			offsetY += Math.abs(y - lastTouchY);
			// Raw screen coordinates are compared with the previous event, not the DOWN point, so
			// the choice can change on every move. Ties, including no movement, count as
			// horizontal. Example: dx 8, dy 3 keeps the parent out; dx 2, dy 10 lets it intercept.
			if (offsetX >= offsetY) {
				// move horizontal
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				// move vertical
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			lastTouchX = x;
			lastTouchY = y;
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
