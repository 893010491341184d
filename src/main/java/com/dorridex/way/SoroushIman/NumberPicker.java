/*
 * Builds its three children in code and keeps the value in mCurrent. Each button steps by one on a
 * tap; a long press starts mRunner, which steps and reposts itself on the Handler until a release
 * or cancel sets mStep to 0. Every change goes through changeCurrent, which wraps the value and
 * updates the text.
 */
package com.dorridex.way.SoroushIman;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A minus / number / plus picker for a value from mStart to mEnd. Holding a button repeats its
 * step every mSpeed ms; past either end the value wraps to the other.
 */
public class NumberPicker extends LinearLayout {
	public int mStart = 0;
	public int mEnd = 100;
	public int mCurrent = 0;
	private long mSpeed = 300;
	private int mStep = 0;
	private final TextView mText;
	private final Handler mHandler = new Handler();
	/**
	 * mStep is both the direction and the stop flag: the runner ends on its first run after mStep
	 * becomes 0.
	 */
	private final Runnable mRunner = new Runnable() {
		public void run() {
			if (mStep != 0) {
				changeCurrent(mCurrent + mStep);
				mHandler.postDelayed(this, mSpeed);
			}
		}
	};

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mText = new TextView(context);
		mText.setGravity(Gravity.CENTER);
		mText.setMinEms(3);
		addView(step_button(context, "-", -1));
		addView(mText);
		addView(step_button(context, "+", 1));
	}

	private Button step_button(Context context, String label, final int step) {
		Button b = new Button(context);
		b.setText(label);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeCurrent(mCurrent + step);
			}
		});
		b.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				mStep = step;
				mHandler.post(mRunner);
				return true;
			}
		});
		b.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, android.view.MotionEvent e) {
				if (e.getAction() == android.view.MotionEvent.ACTION_UP || e.getAction() == android.view.MotionEvent.ACTION_CANCEL)
					mStep = 0;
				// Returns false, so the click and long-click handlers still get the touch.
				return false;
			}
		});
		return b;
	}

	public void setSpeed(long speed) {
		mSpeed = speed;
	}

	public void changeCurrent(int current) {
		// Wrapping ignores the overshoot: with 0..100, 101 becomes 0 and -1 becomes 100. The text
		// stays empty until the first call.
		if (current > mEnd) current = mStart;
		else if (current < mStart) current = mEnd;
		mCurrent = current;
		mText.setText(String.valueOf(current));
	}
}
