/*
 * SeekBar turned upright by giving the superclass swapped sizes and a rotated canvas, so its stock
 * horizontal layout and drawing run along the view's height. onTouchEvent maps the touch's
 * vertical position to progress, with the top as max and the bottom as 0, and forwards start and
 * stop tracking to the stored listener.
 */
package com.obrelia.common.util.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Vertical SeekBar.
 * 
 */
public class VerticalSeekBar extends SeekBar {

	private SeekBar.OnSeekBarChangeListener seekBarListener;

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context) {
		super(context);
	}

	@Override
	protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// The superclass lays out its track as if the view's height were its width.
		super.onSizeChanged(height, width, oldHeight, oldWidth);
	}

	@Override
	protected final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// swap width and height
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// Together with the translate, the superclass's point (x, y) lands at (y, height - x), so
		// the bar's start sits at the bottom edge and its end at the top.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public final void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		this.seekBarListener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Example: max 100, height 400, touch at y = 100 gives 100 - (int)(100 * 100 /
				// 400) = 75; y = 0 gives max and y = 400 gives 0.
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				if (seekBarListener != null) {
					seekBarListener.onStartTrackingTouch(this);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				break;

			case MotionEvent.ACTION_UP:
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				if (seekBarListener != null) {
					seekBarListener.onStopTrackingTouch(this);
				}
				break;

			// A cancel ends tracking without changing progress.
			case MotionEvent.ACTION_CANCEL:
				if (seekBarListener != null) {
					seekBarListener.onStopTrackingTouch(this);
				}
				break;

		}
		return true;
	}

	@Override
	public final void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

}
