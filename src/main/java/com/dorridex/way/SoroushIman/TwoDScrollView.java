/*
 * Lets its single child take its own unconstrained size and pans it with finger drags. This view
 * takes every touch, so the child never receives any. Every scroll, scrollBy from the drag
 * included, goes through the clamped scrollTo.
 */
package com.dorridex.way.SoroushIman;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose one child is dragged in both directions, kept inside the child's bounds.
 */
public class TwoDScrollView extends FrameLayout {
	private float mLastX, mLastY;

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		// UNSPECIFIED in both directions lets the child grow larger than this view, which is what
		// makes it scrollable.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE)
			scrollBy((int) (mLastX - ev.getX()), (int) (mLastY - ev.getY()));
		mLastX = ev.getX();
		mLastY = ev.getY();
		return true;
	}

	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			// Example: a 1000-wide child in a 400-wide view allows x from 0 to 600.
			x = Math.max(0, Math.min(x, child.getWidth() - getWidth()));
			y = Math.max(0, Math.min(y, child.getHeight() - getHeight()));
		}
		super.scrollTo(x, y);
	}
}
