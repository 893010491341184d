/*
 * Builds a coloured strip at the top of a parent AbsoluteLayout that the user can resize by
 * dragging. The constructor adds the strip to the parent, pins it at y = 0 and installs a touch
 * listener. While a finger moves, the strip's height follows the touch's y coordinate relative to
 * the strip. On release, the height snaps to 200 pixels. The gesture detector sees every event,
 * but its double-tap handler only consumes the tap.
 */
package com.dorridex.way.SoroushIman;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

public class panel_top{
	public AbsoluteLayout panel_top;
    /**
     * Uses the listener-only constructor; onDoubleTap returns true and does nothing else.
     */
    final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    });


	public panel_top(final AbsoluteLayout Main_layout, Context mContext, final int width ){
		panel_top = new AbsoluteLayout(mContext);
		panel_top.setBackgroundColor(Color.rgb(246, 240, 188));
		panel_top.setMinimumWidth(width );
		panel_top.setMinimumHeight(15);
		Main_layout.addView(panel_top);
        // Layout params exist only after addView, so this cast and the y assignment must follow
        // it. Their type comes from the parent being an AbsoluteLayout.
        AbsoluteLayout.LayoutParams absParams =   (android.widget.AbsoluteLayout.LayoutParams)panel_top.getLayoutParams();
		absParams.y = 0;
		panel_top.setLayoutParams(absParams);
		

		panel_top.setOnTouchListener(new View.OnTouchListener() {


	        @Override  
	        public boolean onTouch(View v, MotionEvent event) {  
	            AbsoluteLayout.LayoutParams absParams =  (android.widget.AbsoluteLayout.LayoutParams)panel_top.getLayoutParams();
	            gestureDetector.onTouchEvent(event);
                // Masking strips the pointer index bits; a second finger's down and up
                // (ACTION_POINTER_DOWN/UP) match none of these cases.
                switch(event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                	Log.d("TAG11",String.format("ACTION_DOWN | x:%s y:%s", event.getX(), event.getY()));
                break;
                case MotionEvent.ACTION_MOVE:  
                	Log.d("TAG11",String.format("ACTION_MOVE | x:%s y:%s", event.getX(), event.getY()));
                    // getY is relative to the strip's own top, so dragging 300 px below it sets a
                    // height of 300.
                    absParams.height = (int) event.getY();
                    panel_top.setLayoutParams(absParams);
                    break;  
                case MotionEvent.ACTION_UP:
                    absParams.height =200 ;
                    panel_top.setLayoutParams(absParams);
                    break;
                }  
	            // Returning true claims the whole gesture, so MOVE and UP events keep arriving
	            // after DOWN.
	            return true;  
	        }  
	    });

		
	}
	
}
