/*
 * Drives a Panel_Record on a low-priority thread. While mRun is true, each loop locks the panel's
 * surface canvas, calls doDraw with the last measured frame time, posts the frame, and sleeps 100
 * ms. setRunning(false) ends the loop after the current pass; volatile makes that write visible to
 * this thread.
 */
package com.dorridex.way.SoroushIman;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

class ViewThread extends Thread {
    private SurfaceHolder mHolder;
    private Panel_Record mPanel;
    private volatile boolean mRun = false;
    private long mStartTime;
    private long mElapsed;

    public ViewThread(Panel_Record panel) {
        mPanel = panel;
        mHolder = mPanel.getHolder();
        setPriority(MIN_PRIORITY);
    }
    public void setRunning(boolean run) {
        mRun = run;
    }
    @Override
    public void run() {
        mStartTime = System.currentTimeMillis();
        while (mRun) {
            Canvas c = mHolder.lockCanvas();//Valid Canvas To DRaw
            if (c != null) {
                mPanel.doDraw(mElapsed, c);
                // mStartTime is reset after each sleep, so this measures only the lock and draw of
                // the current frame. That value goes to the next doDraw; the first frame gets 0.
                mElapsed = (System.currentTimeMillis() - mStartTime);
                mHolder.unlockCanvasAndPost(c);
            }
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mStartTime = System.currentTimeMillis();
        }
    }
}
