/*
 * Wraps a PopupWindow tied to an anchor view: the constructor makes the window and a touch
 * interceptor, setContentView stores the content, and a subclass calls preShow before showing it.
 * The interceptor closes the window on a touch that lands outside it, and such touches arrive only
 * because preShow makes the window outside-touchable.
 */
package com.dorridex.way.SoroushIman;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of QuickAction: a PopupWindow shown at an anchor view, closed by a touch outside it.
 */
public class CustomPopupWindow {
	protected final View anchor;
	protected final PopupWindow window;
	protected final WindowManager windowManager;
	private View root;

	public CustomPopupWindow(View anchor) {
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
		this.window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					// Returning true consumes the outside touch; every other touch goes on to the
					// content.
					return true;
				}
				return false;
			}
		});
		this.windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	public void setContentView(View root) {
		this.root = root;
		this.window.setContentView(root);
	}

	/** Readies the window before it is shown; is_v gives the vertical menu the full height. */
	protected void preShow(boolean is_v) {
		window.setBackgroundDrawable(new ColorDrawable(0xEEFFFFF0));
		window.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(is_v ? android.view.ViewGroup.LayoutParams.MATCH_PARENT
				: android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		// Reapplies the stored root, so the window shows it even when setContentView ran before
		// these settings.
		window.setContentView(root);
	}

	public void dismiss() {
		window.dismiss();
	}
}
