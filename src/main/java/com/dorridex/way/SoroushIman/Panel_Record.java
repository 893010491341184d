/*
 * Draws a transparent recording indicator on a SurfaceView, with drawing run on a separate
 * ViewThread. Public flags set by the owner choose what doDraw shows. ready_record paints the
 * background bitmap, prosses then adds an arc that sweeps open and closed, and otherwise
 * is_recording adds a circle scaled by max_voic. surfaceCreated starts a fresh thread and
 * surfaceDestroyed asks it to stop.
 */
package com.dorridex.way.SoroushIman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class Panel_Record extends SurfaceView implements SurfaceHolder.Callback {

	public  int max_voic=0;

	public  boolean is_recording=false;

	public  boolean ready_record=false;

	public  boolean prosses=false; 

	private Bitmap back_bit=null;
	
	private int p_w_h=1;
	
	private ViewThread mThread;
	
	private Paint mPaint = new Paint();
	
	public Panel_Record(Context context,Bitmap bit,int w_h) {
		super(context);
		
		// The transparent format, together with the CLEAR paint in doDraw, lets views beneath show
		// through the panel.
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		getHolder().addCallback(this);
		
		back_bit=bit;
		
		p_w_h=w_h;
		
		// create the drawing thread
		mThread = new ViewThread(this);
	}
	
	int x=0;
	int xp=0;
	int xp_ad=10;
	
	/**
	 * Clears the surface and draws the recording indicator: a sweeping arc
	 * while processing, or a circle sized by the voice level while recording.
	 */
	public void doDraw(long elapsed,Canvas canvas) 
	{
		Paint paint = new Paint();
        // Wipes the previous frame to transparent so old arcs and circles do not pile up.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.argb(200, 244, 113, 215));
		mPaint.setStrokeWidth(3);
		
		if(ready_record)
		{
			canvas.drawBitmap(back_bit, 0,0,null);

			if(prosses)
			{
				// Insets the oval by a tenth of the width on every side, e.g. 30 px on a 300 px
				// canvas.
				int x=canvas.getWidth()/10;
				
				RectF oval =new RectF(x, x, canvas.getWidth()-x, canvas.getHeight()-x);
				canvas.drawArc(oval, 1, xp, false, mPaint);
				xp+=xp_ad;
				// The step flips at each end, so the sweep angle runs 0, 10, ... 360 and back down
				// to 0, one step per frame.
				if(xp>350)
				{
					xp_ad=-10;
				}
				if(xp<10)
				{
					xp_ad=10;
				}
				
			}else
			{
			
				if(is_recording)
				{
				// The radius scales the voice level by p_w_h/1024, e.g. max_voic 512 with p_w_h
				// 200 gives a radius of 100.
				canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, (max_voic*p_w_h)/1024, mPaint);
				}
				
				
			}
	
		}
		
		
	}
	
	
	public void surfaceCreated(SurfaceHolder holder) 
	{
		if(!mThread.isAlive())
		{
			// A finished Thread cannot be restarted, so a new one is made each time the surface
			// returns; the thread built in the constructor is only ever replaced here, never
			// started.
			mThread = new ViewThread(this);
			mThread.setRunning(true);
			mThread.start();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		if(mThread.isAlive())
		{
			mThread.setRunning(false);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
	}
	
}
