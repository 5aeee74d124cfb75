/*
 * ScrollView that calls a listener when a finger lifts after a gesture that actually scrolled the
 * content. dispatchTouchEvent sets touching on DOWN and clears hasScrolled, onScrollChanged sets
 * hasScrolled only while touching is true, and UP fires the callback only if that flag is set. A
 * tap, or scrolling that happens only after the finger has lifted, never fires it.
 */
package com.obrelia.common.util.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.obrelia.common.util.access.Constant;

public class MyScrollView extends ScrollView implements Constant {

	private int pendingScrollCount = 0;
	private OnScrollStoppedListener listener;
	private boolean hasScrolled = false;
	private boolean touching;

	@TargetApi(21)
	public MyScrollView(final Context context, final AttributeSet attributeSet, final int defStyleAttr, final int defStyleRes) {
		super(context, attributeSet, defStyleAttr, defStyleRes);
	}

	public MyScrollView(final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
	}

	public MyScrollView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public MyScrollView(final Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {

		// Only DOWN and UP are tracked, here where every event of the gesture passes, also after
		// ScrollView has taken a drag over. The event always goes on to ScrollView, so normal
		// touch handling is unchanged.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				hasScrolled = false;
				break;
			case MotionEvent.ACTION_UP:
				touching = false;

				// This runs before super handles the UP, so the listener is called before any
				// fling that ScrollView starts from this same event.
				if (listener != null) {
					if (hasScrolled) {
						listener.onScrollStopped();
					}
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(final int x, final int y, final int oldX, final int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (touching) {
			if (!hasScrolled) {
				hasScrolled = true;
			}
		}
	}

	/**
	 * Only one listener is held. A later call replaces it, and null turns the callback off.
	 */
	public void setOnScrollStoppedListener(final OnScrollStoppedListener listener) {
		this.listener = listener;
	}

	public interface OnScrollStoppedListener {
		void onScrollStopped();
	}
}
