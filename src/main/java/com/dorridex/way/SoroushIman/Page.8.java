package com.dorridex.way.SoroushIman;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

public class Page extends View {
                            
	double RADIANS = 57.29577951;
	
	private Vector2D mA, mB, mC, mD, mE, mF;
	private Vector2D mJ, mK, mL, mM, mN, mO;
	

	
	private Bitmap bak_page = null;
	private Bitmap bak_invert = null;
	private void draw_back_page(Canvas canvas)
	{

		int w= getWidth();
		int h= getHeight();
		
		Paint sh_paint = new Paint();
		sh_paint.setStyle(Paint.Style.FILL);
		sh_paint.setColor(Color.GREEN);
		
		// When M falls above or below the view, M and E are slid along their lines onto that edge.
		// This keeps the back-page bitmap within the view height.
		if (mM.y < 0)
		{
			int xz =1;
		
			
			if (mB.x >mF.x ) xz = -1;
			
			mM.x = (int) get_x_by_y(mM.x, mM.y, mL.x, mL.y, 0, xz);
			mM.y = 0;
			
			mE.x = (int) get_x_by_y(mD.x, mD.y, mF.x, mF.y, 0, xz);
			mE.y = 0;
		}
		
		if (mM.y > h)
		{
			int xz =1;
			
			
			if (mB.x >mF.x ) xz = -1;
			
			mM.x = (int) get_x_by_y(mM.x, mM.y, mL.x, mL.y, h, xz);
			mM.y = h;
			
			mE.x = (int) get_x_by_y(mD.x, mD.y, mF.x, mF.y, h, xz);
			mE.y = h;
		}
		int m_w = (int) dis_line(mF.x, mF.y, mL.x, mL.y);
		int m_h = (int) dis_line(mF.x, mF.y, mM.x, mM.y);

		if (m_h> h) m_h=h;
		if (m_w> w) m_w=w;
		
		// createBitmap needs a positive size, so a fold under 2 px draws nothing.
		if (m_h<2 | m_w<2) return;
		
		
		Bitmap b2 = Bitmap.createBitmap(m_w, m_h, Bitmap.Config.ARGB_4444);
		Canvas canvas_b2 = new Canvas(b2);
		
		
		Path mp = new Path();
		
		
		int x1=0;
		int y1=0;
		
		Rect sr = new Rect(0,0,0,0);
		Rect dr = new Rect(0,0,m_w, m_h);
		
		// The four blocks are chosen by which view corner B is at: x zero or not, y zero or not.
		// Each picks the matching source corner and triangle.
		if (mB.x==0 & mB.y !=0)
		{
			x1 = (int) mM.x;
			y1 = (int) mM.y;
			
			sr = new Rect(w-m_w, h-m_h,w,h);
			
			
			
			mp.moveTo(0,0);
			mp.lineTo(0,m_h);
			
			
			float xx_w =m_w;
			
			if (mM.y==0 ) xx_w=xx_w - Math.abs(mE.x - mM.x);
			
			
			mp.lineTo(xx_w,0);
			
			mp.lineTo(0,0);

		}
		
		if (mB.x!=0 & mB.y !=0)
		{
			x1 = (int) mM.x - m_w;
			y1 = (int) mM.y;
			
			sr = new Rect(0, h-m_h, m_w,h);
			
			
			
			mp.moveTo(m_w,0);
			mp.lineTo(m_w,m_h);
			
			float xx_w =0;
			
			if (mM.y==0)
				xx_w= Math.abs(mE.x - mM.x);
			

			mp.lineTo(xx_w, 0);

			mp.lineTo(m_w,0);
		}
		
		
		if (mB.x==0 & mB.y ==0)
		{
			x1 = (int) mL.x;
			y1 = (int) mL.y;
			
			sr = new Rect(w-m_w, 0, w, m_h );
			
			
			mp.moveTo(0,0);
			mp.lineTo(0,m_h);
			
			
			float xx_w =m_w;
			
			if (mM.y==h) xx_w = m_w-Math.abs(mE.x - mM.x);
			
			mp.lineTo(xx_w,m_h);
			mp.lineTo(0,0);

			
		}
		
		if (mB.x!=0 & mB.y ==0)
		{
			x1 = (int) mL.x-m_w;
			y1 = (int) mL.y ;
			
			sr = new Rect(0, 0, m_w, m_h);
					
			
			mp.moveTo(m_w,0);
			mp.lineTo(m_w,m_h);
			
			float xx_w =0;
			
			if (mM.y==h ) xx_w= Math.abs(mE.x - mM.x);
			
			mp.lineTo(xx_w,m_h);

			mp.lineTo(m_w,0);
		}
		
		
		// The back page image is stored at half size
		sr.top/=2;
		sr.left/=2;
		sr.bottom/=2;
		sr.right/=2;
		
		canvas_b2.drawBitmap(bak_invert, sr , dr, null);
		
			
		Paint mpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With SRC_OUT and a transparent source, the pixels inside the path become fully
        // transparent. This cuts the triangle out of the back-page image.
        mpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        mpaint.setColor(Color.TRANSPARENT);
		canvas_b2.drawPath(mp, mpaint);  

	

		
				
		Rect sr1 = new Rect(0,0,m_w, m_h);
		Rect dr1 = new Rect(x1,y1,m_w + x1, m_h + y1)  ;
		if ((mB.x!=0) & (mB.y ==0))
		{
			canvas.rotate(get_angle_degrees(mF.x, mF.y, mA.x, mA.y)  , x1+ m_w, y1);			
		}
		
		if ((mB.x==0) & (mB.y ==0))
		{
			canvas.rotate(get_angle_degrees(mA.x, mA.y, mF.x, mF.y)  , x1 , y1);			
		}
		
		if (mB.x==0 & mB.y !=0)
		{
			float xx =  (Math.abs(mE.x - mM.x-m_w)/2 );
			
			// On this side the rotation pivot is kept at or below half the bitmap width. The
			// mirrored block below keeps it at or above half.
			if (Math.abs(xx) > sr1.exactCenterX()) xx =sr1.exactCenterX();
			
			canvas.rotate(get_angle_degrees(mA.x, mA.y, mF.x, mF.y)  , 
					x1+xx  ,  y1 + sr1.exactCenterY());			
		}
		

		if (mB.x!=0 & mB.y !=0)
		{
			float xx = (Math.abs(mE.x - mM.x-m_w)/2 );
			
			if (Math.abs(xx) < sr1.exactCenterX()) xx =sr1.exactCenterX();
			
			canvas.rotate(get_angle_degrees(mF.x, mF.y, mA.x, mA.y)  , 
					x1+xx  ,  y1 + sr1.exactCenterY());			
		}
		
		
		canvas.drawBitmap(b2, sr1 , dr1, null);
		
		
		canvas.restore();
	
		
		Path mp1 = new Path();
	
		mp1.moveTo(mF.x,mF.y);

		// The shadow wedge extends one seventh of the N–L distance past L. It is flipped by the
		// sign rules below to point away from B.
		float x11 = (dis_line(mN.x, mN.y, mL.x, mL.y) )/7;
		
		int xz =1;
		
		
		if (mB.x >mF.x ) xz = -1;
		
		if (mB.y <mF.y ) x11 = x11 * -1;

		mp1.lineTo( get_x_by_y(mL.x, mL.y, mM.x, mM.y, mL.y + x11, xz),mL.y + x11);
		
		x11 = (dis_line(mO.x, mO.y, mM.x, mM.y ) )/7;
		xz =1;
		
		if (mB.x <mF.x ) xz = -1;
		
		if (mB.y >mF.y )  x11 = x11 * -1;
		
		mp1.lineTo( get_x_by_y(mM.x, mM.y, mL.x, mL.y, mM.y + x11, xz),mM.y + x11);
		
		
		
		
		// When M lies on the top or bottom edge, an extra corner at (F.x, D.y) closes the wedge
		// along that edge.
		if (mM.y<1 | mM.y >=h )
		{
		
			mp1.lineTo(mF.x, mD.y);
		}
		
		mp1.lineTo(mF.x, mF.y);
		
		
		
		
		Paint my_paint = new Paint();
		my_paint.setStyle(Paint.Style.FILL);
		my_paint.setColor(Color.argb(225, 175, 175, 175) );

		
		canvas.drawPath(mp1, my_paint);
		
		// b2 is only used for this frame, so it is recycled right after being drawn.
		b2.recycle();
		
	}

	
	private void draw_shadow(Canvas canvas)
	{
		Path path = new Path();

		path.moveTo(mF.x,mF.y);
		path.lineTo(mK.x, mK.y);
		path.quadTo(mD.x, mD.y, mO.x, mO.y);
		path.lineTo(mC.x, mC.y);
		
		path.lineTo(mB.x, mB.y);
		path.lineTo(mN.x, mN.y);
		path.quadTo(mA.x, mA.y, mJ.x, mJ.y);
		path.lineTo(mF.x, mF.y);
		path.lineTo(mK.x, mK.y);

		Paint sh_paint = new Paint();

		sh_paint.setStyle(Paint.Style.STROKE);
		sh_paint.setColor(0xFFFF0000);
		sh_paint.setAntiAlias(true);
		
		canvas.drawPath(path, sh_paint);
		
		sh_paint.setColor(0xFF00FF00);
		
		canvas.drawLine(mM.x, mM.y, mL.x, mL.y, sh_paint);
		canvas.drawCircle(mM.x , mM.y , 10, sh_paint);
		
		
		sh_paint.setColor(0xFF0000FF);
		canvas.drawLine(mK.x, mK.y, mJ.x, mJ.y, sh_paint);
		sh_paint.setColor(0xFFFFFF00);
		canvas.drawLine(mA.x, mA.y, mD.x, mD.y , sh_paint);
		
	}

	private void draw_3d(Canvas canvas)
	{
		Paint sh_paint = new Paint();

		sh_paint.setStyle(Paint.Style.FILL);
		sh_paint.setColor(0xFFFF0000);
		
		
		int w= getWidth();
		int h= getHeight();
		
		// The strip is twice the perpendicular distance from L to the D–A line.
		int m_w = (int) find_closest_dist_line(mD.x, mD.y, mA.x, mA.y, mL.x, mL.y)*2;
		
		// The view diagonal plus the strip width lets the rotated gradient cover the whole view at
		// any angle. For example, 480x800 gives about 933 plus m_w.
		int m_h = (int) dis_line(0, 0,w,h);
		
		if (m_w<2) return;
		
		m_h += m_w; 
		
		int x1=0;
		int y1=0;
		
		if (   !( mB.x==0 ) & !(mB.y==0)   )
		{
			x1 = (int) get_x_by_y(mK.x, mK.y, mJ.x, mJ.y,  mO.y, 1);
			y1 = (int) mO.y;
			
					if (  y1 < 0 ) 
					{
						int xz = -1;
						
						if (mK.y >-m_w ) xz = 1;
						
						x1 = (int) get_x_by_y(mK.x, mK.y, mJ.x, mJ.y,  -m_w, xz);
						y1 = -m_w;
					}
		}

		if (   (mB.x==0 ) & !(mB.y==0)   )
		{
			x1 = (int) get_x_by_y(mD.x, mD.y, mA.x, mA.y,  mO.y, -1);			
			y1 = (int) mO.y;
			
			if (  y1 < 0 ) 
			{
				int xz = 1;
				
				if (mD.y  > 0 ) xz = -1;
				
				x1 = (int) get_x_by_y(mD.x, mD.y, mA.x, mA.y,  0, xz);
				y1 = 0;
			}
		}
		
		if (   (mB.x==0 ) & (mB.y==0)   )
		{
			x1 = (int) get_x_by_y(mD.x, mD.y, mA.x, mA.y,  mA.y - m_w, 1);			
			y1 = (int) (mA.y - m_w);
			
		}
		
		if (   (mB.x!=0 ) & (mB.y==0)   )
		{
			x1 = (int) get_x_by_y(mK.x, mK.y, mJ.x, mJ.y,  mJ.y -  m_w* 1.5f, -1);			
			y1 = (int) (mJ.y - m_w* 1.5f);
			
		}
		
		
		Paint mpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        mpaint.setColor(Color.TRANSPARENT);
		
		Path mp = new Path();

		
		
		canvas.save();
		
		// The strip is turned to run along the A–D fold. The sign of the 90-degree offset depends
		// on whether B is on the top edge.
		if (mB.y ==0)
		canvas.rotate(-90 + get_angle_degrees(mA.x, mA.y, mD.x, mD.y) , x1, y1);
		else
			canvas.rotate(90 + get_angle_degrees(mA.x, mA.y, mD.x, mD.y) , x1, y1);
		
		GradientDrawable mDrawable;
		
		if (mA.x  < mD.x )
		{
			 mDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] { Color.argb(25, 125, 125, 125) ,  Color.argb(140, 40, 40, 40) ,Color.argb(10, 10, 10, 10) });
		}
		else
		{
			 mDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					 new int[] { Color.argb(25, 125, 125, 125) ,  Color.argb(140, 40, 40, 40) ,Color.argb(10, 10, 10, 10) });

		}
		
		Rect mRect = new Rect(x1 + 0, y1 + 0, m_w+x1, m_h + y1);
		
		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setGradientType(GradientDrawable.RECTANGLE);
		mDrawable.setBounds(mRect);
		
		
		mDrawable.draw(canvas);
		
		
		canvas.restore();
		
	canvas.save();

		
// The width is negated when O is above B, so the clip band lies on the other side of O.
if (mO.y < mB.y) m_w = m_w * -1;

		mp.moveTo(mO.x, mO.y + m_w );
		mp.lineTo(mO.x, mO.y);
		mp.quadTo(mD.x, mD.y, mK.x, mK.y);
		mp.lineTo(mF.x, mF.y);
		mp.lineTo(mJ.x, mJ.y);
		mp.quadTo(mA.x, mA.y, mN.x, mN.y);
		
		mp.lineTo(w-mB.x, mN.y);
		mp.lineTo(w - mB.x , mO.y + m_w );
		mp.lineTo(mO.x, mO.y + m_w);
		

		
		canvas.clipPath(mp);
		
		canvas.drawBitmap(bak_page, null, new Rect(0,0,w,h), null);
		

		
		canvas.restore();
		
		
	}
	private void draw_shadow_e(Canvas canvas)
	{
		
		
		// Below 5 px between F and A the fold is too small to shade.
		if (dis_line(mF.x, mF.y, mA.x, mA.y)<5) return;
		
		Path path = new Path();

		path.moveTo(mO.x ,mO.y);
		path.quadTo(mD.x, mD.y, mK.x, mK.y);
		path.lineTo(mF.x, mF.y);
		path.lineTo(mJ.x, mJ.y);
		
		path.quadTo(mA.x, mA.y, mN.x, mN.y);
		
		
		Paint sh_paint = new Paint();

		sh_paint.setStyle(Paint.Style.STROKE);
		sh_paint.setAntiAlias(true);
		
		
		// Four passes of the same faint colour at shrinking widths stack up. The alpha builds
		// toward the fold line, with up to four layers at the centre.
		sh_paint.setColor(Color.argb(20, 60, 60, 60));
		sh_paint.setStrokeWidth(20);
		canvas.drawPath(path, sh_paint);

		
		sh_paint.setStrokeWidth(15);
		canvas.drawPath(path, sh_paint);

		
		sh_paint.setStrokeWidth(10);
		canvas.drawPath(path, sh_paint);

		sh_paint.setStrokeWidth(5);
		canvas.drawPath(path, sh_paint);
	
	}

	
	private Vector2D point_arc_angle(TDArc circle1, float angle)
	{
		Vector2D point1 = new Vector2D(0,0);
		
		// With zero radius the arc's own Center object is returned, not a copy, so changing the
		// result moves the arc's centre.
		if (circle1.r==0) point1 = circle1.Center;
		else
		{
			// RADIANS is degrees per radian, so this turns the degree angle into radians for cos
			// and sin.
			double a9 = (angle/RADIANS);
			
			point1.x = (float)(circle1.Center.x + circle1.r * Math.cos(a9));
			point1.y = (float)(circle1.Center.y  + circle1.r * Math.sin(a9));
		}
		return point1;
	}

	private	int point_inter_2_lines(float x1_start, float y1_start, float x1_end, float y1_end,
	float x2_start, float y2_start, float x2_end, float y2_end, 
	  Vector2D point1 )
	{// 902 = Parallel Lines
		
		float k1 , k2, b1, b2;
		float xa,xb;
		
		xa = x1_start - x1_end;
		// A vertical line is given a run of 0.000001 instead of 0. Its slope becomes huge but
		// finite, so it can still be intersected.
		if (Math.abs(xa) < 0.000001 ) xa = 0.000001f;
		
		k1 = (y1_start - y1_end) / xa;
		b1 = y1_start - (k1 * x1_start);
		
		xb = x2_start - x2_end;
		
		if (Math.abs(xb) < 0.000001f ) xb = 0.000001f;
		
		k2 = (y2_start - y2_end) / xb;
		b2 = y2_start - (k2 * x2_start);
		xa = k1 - k2;
		// Only exactly equal slopes count as parallel. Nearly equal ones are clamped below so the
		// division stays finite.
		if (xa==0) return 902; 
		
		if (Math.abs(xa) < 0.000001f )  xa = 0.000001f;
		
		point1.x = (b2 - b1) / xa;
		
		point1.y = (k1 * point1.x) + b1;
		return 0;
	}
	
	
	private Vector2D get_closest_point_line(float L_x1, float L_y1, float L_x2, float L_y2, float P_x, float P_y)
	{
		TDArc arc1 = new TDArc(0.0f, 0.0f, 0.0f,	0.0f,	0.0f);
		
		Vector2D return_point = new Vector2D(0.0f,0.0f);
		
		float angle = get_angle_degrees(L_x1, L_y1, L_x2, L_y2);
		arc1.Center.x = P_x;
		arc1.Center.y = P_y;
		arc1.r = 1;
		// A point on the perpendicular through P
		Vector2D temp_point = point_arc_angle(arc1, 90+angle );
		point_inter_2_lines(L_x1, L_y1, L_x2, L_y2, P_x, P_y, temp_point.x, temp_point.y, return_point);
		return return_point;
		
	}

	private float find_closest_dist_line(float L_x1, float L_y1, float L_x2, float L_y2, float P_x, float P_y)
	{
		Vector2D temp_point;
		temp_point = get_closest_point_line(L_x1, L_y1, L_x2, L_y2, P_x, P_y);
				
		return dis_line(P_x, P_y,temp_point.x, temp_point.y);
	}

	// x of the line through (x1,y1)-(x2,y2) at height y, going in direction zx
	private float get_x_by_y(float x1, float y1, float x2, float y2, float y, int zx)
	{
		float xp = Math.abs(x1-x2);
		float yp = Math.abs(y1-y2);
		
		// Both spans are taken as absolute values, so the result's direction comes only from zx
		// (+1 or -1). For example, (0,0)-(10,20) at y=5 with zx=1 gives 0 + 5*0.5 = 2.5. When y1
		// equals y2, yp is 0 and the float division gives infinity or NaN, not an exception.
		float xyp = xp/yp;
		
		
		
		return x1 + ( Math.abs(y1 - y) * xyp * zx );
	}
	
	class TDArc
	{
		public float ea;
		public TDArc(float r1,float s_a,float e_a, float c1, float c2)
		{
			this.r = r1;
			this.sa = s_a;
			this.ea = e_a;
			this.Center =new Vector2D(c1, c2);
		}
		public float r;
		public float sa;
		public Vector2D Center;
	}

	class Vector2D
	{
		public Vector2D(float x1, float y1)
		{
			this.x = x1;
			this.y = y1;
		}
		
		
		public float x;
		public float y;
		
		@Override
		public boolean equals(Object i) {
		    if (i instanceof Vector2D) {
		    	Vector2D p = (Vector2D) i;
		        return p.x == x && p.y == y;
		    }
		    return false;
		}
		
		  public Vector2D sum(Vector2D b) { return new Vector2D(x+b.x, y+b.y); }
		  public Vector2D sub(Vector2D b) { return new Vector2D(x-b.x, y-b.y); }
		
		  /**
		   * A zero-length vector gives NaN components.
		   */
		  public Vector2D  normalize() { return new Vector2D((float)(x/Math.sqrt(x*x + y*y)),(float)(y/Math.sqrt(x*x + y*y)));}
		  public Vector2D  mult(float scalar) {return new Vector2D(x * scalar, y* scalar);}  
	}
	

	static class WrapNew {
	    @SuppressLint("NewApi")
	    static int getPointerCount(MotionEvent event) {
	          return event.getPointerCount();
	    }
	}
	
	
	class rpage_data
	{
		short st_x;
		byte st_y;
		short en_x;
		byte en_y;
		byte s_kalameh;
		short e_kalameh;
		byte rez;
		byte id_soreh;
		short s_ayeh;
		byte joze;
		
		int   s_sound;
		int   e_sound;
		
		
		short ID_NEW;
		
	}
	

	class tlst_hezb_240
	{
		byte id_soreh_st;
		short ayeh_st;
		
		byte id_soreh_en;
		short ayeh_en;
		
		
		tlst_hezb_240(int _id_soreh_st, int _ayeh_st,
				int _id_soreh_en, int _ayeh_en)
		{
			
			// The narrowing casts wrap values that do not fit. Soreh ids must be within -128..127
			// and ayeh values within a short.
			id_soreh_st = (byte)_id_soreh_st;
			ayeh_st = (short)_ayeh_st;
			
			id_soreh_en = (byte)_id_soreh_en;
			ayeh_en = (short)_ayeh_en;
		}
	}
	
	class Fsehat_line extends Handler {
        @Override 
        public void handleMessage(Message msg) {
        	sethat_line();
        }   

        public void sleep(long delayMillis) {
        	// Pending message 0 is removed first, so repeated calls reschedule a single step
        	// instead of queueing several.
        	this.removeMessages(0);
        	sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };

	class FlipAnimationHandler extends Handler {
        @Override 
        public void handleMessage(Message msg) {
        	FlipAnimationStep();
        }   

        public void sleep(long delayMillis) {
        	this.removeMessages(0);
        	sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };
    

}
