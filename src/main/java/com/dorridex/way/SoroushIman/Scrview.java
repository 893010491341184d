/*
 * Wraps ScrollView so scrolling can be switched off at run time. While setIsScrollable(false) is
 * in effect, the ACTION_DOWN that starts a gesture is refused by both touch handling and
 * interception, so this view neither scrolls nor claims the gesture. Every other action still goes
 * to ScrollView.
 */
package com.dorridex.way.SoroushIman;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

@SuppressLint("Instantiatable")
class Scrview extends ScrollView {
    private boolean mScrollable = true;

    public Scrview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsScrollable(boolean mScrollable){
        this.mScrollable = mScrollable;
    }

    public boolean getIsScrollable(){
        return this.mScrollable;
    }

    public boolean onTouchEvent(MotionEvent ev){
        boolean r;

        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // When scrolling is disabled, the false branch returns false, so the down event is
                // reported as not consumed.
                r = mScrollable ? super.onTouchEvent(ev) : mScrollable;
                break;
            default:
                r = super.onTouchEvent(ev);
        }

        return r;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev){
        boolean r;

        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Returning false on down leaves the gesture to the child views instead of
                // intercepting it.
                r = mScrollable ? super.onInterceptTouchEvent(ev) : mScrollable;
                break;
            default:
                r = super.onInterceptTouchEvent(ev);
        }

        return r;
    }
}
