package com.dorridex.way.SoroushIman;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class Page extends View {

	public rpage_data[] page_data;
	public int sehat = 0;
	public int pos_scrol = 0;
	public int id_tanafos_page = 0;

	private boolean show_page_num = false;
	public int id_page = 1;
	public float line_height = 0;

	private boolean Go_right = false;
	private boolean TOP = false;
	private boolean bBlockTouchInput = false;
	private boolean bEnableInputAfterDraw = false;

	public boolean fix_pic = false;
	int div_int_speed = 6;
	private boolean play_after_next_page = false;

	int last_load_page = -1;
	int last_load_bak_bak = -1;
	int id_bak_bak_go = 604;
	private Bitmap bak_bak_page = null;
	private Bitmap bak_page = null;

	float st_x = 0;
	public boolean go_trs = false;
	public String word = "";
	private int yfnd = 0;

	public int st_x_w = 0;
	public int en_x_w = 0;

	public String trs_word = "";
	public int sehater = -1;

	long lst_time = 0;
	private boolean sehat_show = false;

	private Bitmap back_tazhib;
	private Bitmap head_tazhib;

	// Data structure
	class Vector2D {
		public float x;
		public float y;

		public Vector2D(float x, float y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o instanceof Vector2D) {
				Vector2D p = (Vector2D) o;
				result = p.x == x && p.y == y;
			}
			return result;
		}

		public Vector2D sum(Vector2D b) {
			return new Vector2D(x + b.x, y + b.y);
		}

		public Vector2D sub(Vector2D b) {
			return new Vector2D(x - b.x, y - b.y);
		}

		/**
		 * A zero vector yields NaN components.
		 */
		public Vector2D normalize() {
			return new Vector2D((float) (x / Math.sqrt(x * x + y * y)),
					(float) (y / Math.sqrt(x * x + y * y)));
		}

		public Vector2D mult(float scalar) {
			return new Vector2D(x * scalar, y * scalar);
		}
	}

	private void doDynamicCurl() {

		float x_w = 0;
		float y_w = 0;

		int width = getWidth();
		int height = getHeight();
		if (TOP) {
			mF.y = mMovement.y + 0.1f;

			y_w = mF.y;

			if (Go_right) {
				mB = new Vector2D(width, 0);
				mC = new Vector2D(width, height);

				// Curling from the right mirrors the drag, so x_w and y_w are always distances
				// from the corner mB.
				mF.x = width - mMovement.x + 0.1f;
				x_w = width - mF.x;
			} else {
				mB = new Vector2D(0, 0);
				mC = new Vector2D(0, height);

				mF.x = mMovement.x + 0.1f;
				x_w = mF.x;

			}

		} else {
			if (Go_right) {
				mB = new Vector2D(width, height);
				mC = new Vector2D(width, 0);

				mF.x = width - mMovement.x + 0.1f;
				mF.y = height - mMovement.y + 0.1f;

				// Only while mA is pinned: mF may not pass the position saved when the pin began.
				if (mA.x == 0) {
					mF.x = Math.min(mF.x, mOldF.x);
					mF.y = Math.max(mF.y, mOldF.y);
				}

				x_w = width - mF.x;
				y_w = height - mF.y;
			} else {
				mB = new Vector2D(0, height);
				mC = new Vector2D(0, 0);

				mF.x = mMovement.x + 0.1f;
				mF.y = height - mMovement.y + 0.1f;

				if (mA.x == 0) {
					mF.x = Math.min(mF.x, mOldF.x);
					mF.y = Math.max(mF.y, mOldF.y);
				}

				x_w = mF.x;
				y_w = height - mF.y;

			}
		}

		// The fold line is the perpendicular bisector of mB to mF, so BH is half the corner-to-mF
		// distance and alpha is that segment's angle. With x_w 300 and y_w 400, BH is 250,
		// cosAlpha 0.6 and sinAlpha 0.8, so mA sits 416.7 from the corner along the edge and mD
		// sits 312.5 from it along the side.
		float BH = (float) (Math.sqrt(x_w * x_w + y_w * y_w) / 2);
		double d = y_w / x_w;
		double alpha = Math.atan(y_w / x_w);
		double cosAlpha = Math.cos(alpha);
		double sinAlpha = Math.sin(alpha);

		if (TOP) {
			mA.y = 0;
			mD.y = (float) (BH / sinAlpha);

			if (Go_right) {
				mA.x = (float) (width - BH / cosAlpha);
				mD.x = width;
			} else {

				mA.x = (float) (BH / cosAlpha);
				mD.x = 0;
			}

			// When the fold would leave the page past the far edge, mA is pinned at 0 and mF is
			// saved in mOldF. The bottom branches then clamp mF against it, so the corner cannot
			// be pulled beyond that point.
			mA.x = Math.max(0, mA.x);

			if (mA.x == 0) {
				mOldF.x = mF.x;
				mOldF.y = mF.y;
			}
			mE.x = mD.x;
			mE.y = mD.y;

		} else {
			if (Go_right) {

				mA.x = (float) (width - BH / cosAlpha);
				mA.y = height;

				mD.y = (float) (height - BH / sinAlpha);
				mD.x = width;

				mA.x = Math.max(0, mA.x);

				if (mA.x == 0) {
					mOldF.x = mF.x;
					mOldF.y = mF.y;
				}
				mE.x = mD.x;
				mE.y = mD.y;

				if (mD.y < 0) {
				}
			} else {

				mA.x = (float) (BH / cosAlpha);
				mA.y = height;

				mD.y = (float) (height - BH / sinAlpha);
				mD.x = 0;

				mA.x = Math.max(0, mA.x);

				if (mA.x == 0) {
					mOldF.x = mF.x;
					mOldF.y = mF.y;
				}

				mE.x = mD.x;
				mE.y = mD.y;
			}
		}

		mE.x = mD.x;
		mE.y = mD.y;

		int w = getWidth();
		// The shadow band is a tenth of the view height. x1 and x2 lie that far beyond mF, away
		// from mA and mD, and mG is their midpoint.
		int sh_w = getHeight() / 10;

		float xdx = mF.x - mA.x;
		float xdy = mF.y - mA.y;
		int xD = (int) Math.sqrt((xdx) * (xdx) + (xdy) * (xdy));

		float x1x = sh_w * (xdx) / xD + mF.x;
		float x1y = sh_w * (xdy) / xD + mF.y;

		xdx = mF.x - mD.x;
		xdy = mF.y - mD.y;
		int yD = (int) Math.sqrt((xdx) * (xdx) + (xdy) * (xdy));

		float x2x = sh_w * (xdx) / yD + mF.x;
		float x2y = sh_w * (xdy) / yD + mF.y;

		mG.x = (x2x - x1x) / 2 + x1x;
		mG.y = (x2y - x1y) / 2 + x1y;

		xdx = (int) (mF.x - mG.x);
		xdy = (int) (mF.y - mG.y);
		xD = (int) (Math.sqrt((xdx) * (xdx) + (xdy) * (xdy)));
		// mH and mI push mA and mD outward by the distance from mF to mG, the same width as the
		// shadow.
		mH.x = mA.x - xD;
		mH.y = mA.y;

		mI.x = mD.x;
		mI.y = mD.y - xD;

		mJ.x = (mA.x - mF.x) / 2 + mF.x;
		mJ.y = (mA.y - mF.y) / 2 + mF.y;

		mK.x = (mD.x - mF.x) / 2 + mF.x;
		mK.y = (mD.y - mF.y) / 2 + mF.y;

		mL.x = (mA.x - mF.x) / (1.33f) + mF.x;
		mL.y = (mA.y - mF.y) / (1.33f) + mF.y;

		mM.x = (mD.x - mF.x) / (1.33f) + mF.x;
		mM.y = (mD.y - mF.y) / (1.33f) + mF.y;

		// mB.x of 0 means a left-corner curl, so mN moves right of mA; otherwise it moves left.
		if (mB.x == 0) {
			mN.x = mA.x
					+ Math.abs(mD.x - mA.x) / 2;
		} else {
			mN.x = mA.x
					- Math.abs(mD.x - mA.x) / 2;
		}
		mN.y = mA.y;

		mO.x = mD.x;

		if (mB.y == 0) {
			mO.y = mD.y + Math.abs(mA.y - mD.y) / 2;
		} else {
			mO.y = mD.y - Math.abs(mA.y - mD.y) / 2;
		}
	}

	// Flipping Logic
	private float mFlipRadius;

	private int mCurlSpeed;
	// Corners

	/**
	 * This is where the bottom page is hidden around the edge curling from
	 * mC to mB.
	 */
	private Vector2D mA;
	/**
	 * Bottom and corner next to the starting point of dragging.
	 */
	private Vector2D mB;
	/**
	 * The opposite corner to the flipping corner.
	 */
	private Vector2D mC;
	/**
	 * Point on the side of the page where the fold line meets it.
	 */
	private Vector2D mD;
	private Vector2D mE;
	/**
	 * Flipping corner.
	 */
	private Vector2D mF;

	/**
	 * The movement allows you to calculate other points of the page.
	 */
	private Vector2D mMovement;
	private Vector2D mG;
	private Vector2D mH;
	private Vector2D mI;

	// Point on the middle of the segment mF and mA.
	private Vector2D mJ;
	// Point on the middle of the segment mF and mD.
	private Vector2D mK;
	// Point about three quarters of the way from mF to mA.
	private Vector2D mL;
	// Point about three quarters of the way from mF to mD.
	private Vector2D mM;
	/** Point on the segment mB and mA. */
	private Vector2D mN;
	// Point on the segment mB and mD.
	private Vector2D mO;

	private Vector2D mOldF;

	private Paint mCurlEdgePaint;

	public boolean bViewDrawn;

	int x_back = R.drawable.back1;
	int x_head = R.drawable.head1;

	private void setViews(int foreground, int background) {
	}

	/**
	 * Returns the 1-based index of the first lst_hezb_240 entry that covers this soreh and ayeh,
	 * or -1. Ayeh 0 is treated as ayeh 1. The four tests cover an entry starting in this soreh,
	 * ending in it, lying wholly inside it, or spanning it.
	 */
	private int find_hez_240(int id_soreh, int id_ayeh) {
		if (id_ayeh == 0)
			id_ayeh = 1;
		boolean b;
		for (int x = 0; x < lst_hezb_240.length; x++) {
			// ## start soreh
			b = (lst_hezb_240[x].id_soreh_st == id_soreh);
			b &= lst_hezb_240[x].id_soreh_st != lst_hezb_240[x].id_soreh_en;
			b &= lst_hezb_240[x].ayeh_st <= id_ayeh;
			if (b)
				return x + 1;

			// ## end soreh
			b = (lst_hezb_240[x].id_soreh_en == id_soreh);
			b &= lst_hezb_240[x].id_soreh_st != lst_hezb_240[x].id_soreh_en;
			b &= lst_hezb_240[x].ayeh_en >= id_ayeh;
			if (b)
				return x + 1;

			// is bet
			b = (lst_hezb_240[x].id_soreh_en == id_soreh);
			b &= lst_hezb_240[x].id_soreh_st == lst_hezb_240[x].id_soreh_en;
			b &= lst_hezb_240[x].ayeh_st <= id_ayeh;
			b &= lst_hezb_240[x].ayeh_en >= id_ayeh;
			if (b)
				return x + 1;

			b = (lst_hezb_240[x].id_soreh_st < id_soreh);
			b &= (lst_hezb_240[x].id_soreh_en > id_soreh);
			if (b)
				return x + 1;

		}
		return -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		sehat_show = false;

		if (!bViewDrawn) {
			bViewDrawn = true;
			onFirstDrawEvent(canvas);
		}

		sethat_line();

		canvas.drawColor(Color.RED);
		Rect r = new Rect();
		r.left = 0;
		r.top = 0;
		r.bottom = getHeight();
		r.right = getWidth();
		Paint mouse_x = new Paint();
		lst_time = System.currentTimeMillis();

		drawForeground(canvas, r, mouse_x);
		// The curl layers are drawn only once the corner is more than a thirtieth of the width
		// from mB. Starting a curl clears the highlighted word.
		if (Math.abs(mF.x - mB.x) > canvas.getWidth() / 30) {
			//  página suiva
			word = "";
			go_trs = false;
			drawBackground(canvas, r, mouse_x);
			draw_back_page(canvas);
			draw_3d(canvas);
			draw_shadow_e(canvas);
			div_int_speed = 6;
			// The curl step is the mL to mM length over div_int_speed, capped at a quarter of the
			// width and then floored at 50. On a view narrower than 200 the floor wins. With width
			// 800 and a length of 900 the step is 150.
			mCurlSpeed = (int) (dis_line(mM.x, mM.y,
					mL.x, mL.y) / div_int_speed);

			if (mCurlSpeed > getWidth() / 4)
				mCurlSpeed = getWidth() / 4;

			if (mCurlSpeed < 50)
				mCurlSpeed = 50;

		}
		mouse_x.setColor(Color.RED);

		if (sehater > -1) {
			draw_sehat(canvas, sehater);
		}

		if ((sehater < 0 | sehater > sehat - 2) & fix_pic) {
			div_int_speed = 6;
			draw_ayeh(canvas);
			if (play_after_next_page) {
				play_after_next_page = false;
				startPlay();
			}

		}

		// Touch input is unblocked only after a full frame has been drawn.
		if (bEnableInputAfterDraw) {
			this.bBlockTouchInput = false;
			this.bEnableInputAfterDraw = false;
		}

		int x_w = 0;

		// The page-number overlay is one-shot: the flag is cleared here, so each request draws it
		// once.
		if (show_page_num) {
			show_page_num = false;

			Paint myPaint = new Paint();

			RectF rec = new RectF(1, pos_scrol, line_height,
					(line_height / 1.5f));

			myPaint.setColor(Color.argb(180, 255, 255, 255));
			myPaint.setShadowLayer(1f, line_height / 24,
					line_height / 24, Color.argb(40, 0, 0, 0));

			int dh = ((Main) getContext()).dis_hight;
			canvas.drawCircle(getWidth() / 2, pos_scrol + dh,
					line_height / 1.5f, myPaint);

			canvas.drawCircle(getWidth() / 6, pos_scrol + dh
					+ line_height / 3, line_height * 1.4f, myPaint);

			canvas.drawCircle(getWidth() - getWidth() / 6,
					pos_scrol + dh + line_height / 3, line_height * 1.4f,
					myPaint);

			myPaint.setColor(Color.BLACK);
			myPaint.setTextSize(line_height / 1.7f);

			String pageNumberStr = String.valueOf(id_page);
			Rect tv = new Rect();
			myPaint.getTextBounds(pageNumberStr, 0, pageNumberStr.length(), tv);
			x_w = Math.abs(tv.right - tv.left) / 2;

			myPaint.setAntiAlias(true);
			canvas.drawText(pageNumberStr, getWidth() / 2 - x_w, pos_scrol+ dh - line_height / 12, myPaint);
			((Main) getContext()).set_scrol(1);
			myPaint.setTextSize(line_height / 4.2f);

			pageNumberStr = page_data[id_tanafos_page].id_soreh + "-"
					+ ((Main) getContext()).lst_sorhe_en[page_data[id_tanafos_page].id_soreh - 1];

			canvas.drawText(pageNumberStr,getWidth() / 6 - myPaint.measureText(pageNumberStr) / 2, pos_scrol + dh - line_height / 7, myPaint);

			int hez_240 = find_hez_240(page_data[id_tanafos_page].id_soreh,
					page_data[id_tanafos_page].s_ayeh);

			// Eight parts make one juz. hez_240 of 19 gives juz 3 and part 3, shown as "Juz(3)
			// (3/8)".
			int joz = ((int) (hez_240 - 1) / 8) + 1;
			int pt = hez_240 - (joz - 1) * 8;
			myPaint.setTextSize(line_height / 3.5f);

			pageNumberStr = "Juz(" + String.valueOf(joz) + ")   ("
					+ String.valueOf(pt) + "/8)";
			canvas.drawText(pageNumberStr,
					getWidth() / 6 - myPaint.measureText(pageNumberStr) / 2, pos_scrol+ dh - line_height / 2, myPaint);

			// Surah alphabet
			myPaint.setTypeface(((Main) getContext()).face);
			myPaint.setTextSize(line_height / 1.5f);
			// Adding 64 turns soreh 1 into 'A', and so on, drawn with the context's typeface.
			pageNumberStr = String
					.valueOf((char) (page_data[id_tanafos_page].id_soreh + 64));

			canvas.drawText(pageNumberStr, getWidth() - getWidth()/ 6 - myPaint.measureText(pageNumberStr) / 2, pos_scrol + dh - line_height / 8, myPaint);

		}

		if (word.length() > 1) {

			Paint ptrs_w = new Paint();

			ptrs_w.setStyle(Paint.Style.FILL);
			ptrs_w.setTextSize(line_height / 1.7f);
			ptrs_w.setAntiAlias(true);
			ptrs_w.setShadowLayer(1f, line_height / 24,
					line_height / 24, Color.argb(40, 0, 0, 0));
			ptrs_w.setColor(Color.argb(90, 76, 150, 241));

			// yfnd counts lines from 1.
			int yd = (int) (line_height * (yfnd - 1));

			// Word bounds are stored on a 700-wide scale. On a 1400-wide view, 350 becomes 700.
			// en_x_w is the left edge, so it must not exceed st_x_w.
			int st_x_w_l = (st_x_w * getWidth()) / 700;
			int en_x_w_l = (en_x_w * getWidth()) / 700;

			RectF rf = new RectF(en_x_w_l, (int) yd, st_x_w_l,
					(int) (yd + line_height));

			canvas.drawRoundRect(rf, line_height / 5, line_height / 5, ptrs_w);

			if (trs_word.length() > 1) {
				int wdst_px = en_x_w_l;

				((Main) getContext()).get_scrol();
				// The translation box goes one line above the word when there is room above the
				// scroll position, otherwise one line below.
				if (yd - pos_scrol >= line_height) {
					yd = (int) (yd - line_height);
				} else {
					yd = (int) (yd + line_height);

				}

				ptrs_w.setColor(Color.argb(225, 255, 255, 255));
				String drw_word = trs_word;
				Rect tv = new Rect();
				ptrs_w.getTextBounds(drw_word, 0, drw_word.length(), tv);

				int st_x = wdst_px;
				int en_x = wdst_px + tv.width();

				// correct position word tr_word
				if (st_x - tv.width() / 2 > 0) {
					st_x = st_x - tv.width() / 2 + (st_x_w_l - en_x_w_l) / 2;
					en_x = st_x + tv.width();
				}

				if (en_x > getWidth() - 10) {
					en_x = getWidth() - 10;
					st_x = en_x - tv.width();
				}

				RectF rf1 = new RectF(st_x, (int) yd, en_x,
						(int) (yd + line_height));

				canvas.drawRoundRect(rf1, line_height / 5, line_height / 5,
						ptrs_w);

				ptrs_w.setColor(Color.BLACK);
				canvas.drawText(drw_word, st_x, yd + line_height /2 + tv.height()/2, ptrs_w);
				// Cleared after drawing, so each translation shows for one frame.
				trs_word = "";
			}
		}
	}

	/**
	 * Two passes: read bounds only, then decode at the largest power-of-two reduction whose halves
	 * still reach the requested size. A 2000x1500 file asked for 480x360 gets scale 4 (500x375). A
	 * missing file returns null.
	 */
	public static Bitmap decodeFile(File f, int width, int height) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);

			int REQUIRED_WIDTH = width;
			int REQUIRED_HIGHT = height;
			int scale = 1;

			while (true) {
				if (o.outWidth / scale / 2 < REQUIRED_WIDTH
						|| o.outHeight / scale / 2 < REQUIRED_HIGHT)
					break;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
		} catch (FileNotFoundException e) {
		}

		return b;
	}

	/**
	 * Runs once, from the first onDraw, when the view size is known. An unmatched them_se keeps
	 * the back1/head1 defaults.
	 */
	protected void onFirstDrawEvent(Canvas canvas) {
		if (((Main) getContext()).them_se == 0) {
			x_back = R.drawable.back1;
			x_head = R.drawable.head1;
		}

		if (((Main) getContext()).them_se == 1) {
			x_back = R.drawable.back2;
			x_head = R.drawable.head2;
		}
		if (((Main) getContext()).them_se == 2) {
			x_back = R.drawable.back3;
			x_head = R.drawable.head1;
		}

		if (((Main) getContext()).them_se == 3) {
			x_back = R.drawable.back4;
			x_head = R.drawable.head2;
		}

		mFlipRadius = getWidth();
		mCurlSpeed = (int) (mFlipRadius / 6);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;

		back_tazhib = BitmapFactory.decodeResource(getResources(), x_back, opts);

		// One line is a fifteenth of the view height. The header bitmap is scaled to the full
		// width and one line high.
		line_height = getHeight() / 15f;

		Bitmap back2 = BitmapFactory.decodeResource(this.getResources(), x_head);

		Matrix matrix2 = new Matrix();

		float new_w = getWidth();
		matrix2.postScale(new_w / back2.getWidth(), line_height
				/ back2.getHeight());

		head_tazhib = Bitmap.createBitmap(back2, 0, 0, back2.getWidth(),
				back2.getHeight(), matrix2, true);

		back2.recycle();

		load_page_pic(1);
		ResetClipEdge();
		doDynamicCurl();
	}

	private void drawForeground(Canvas canvas, Rect r, Paint mpe) {
		// The foreground bitmap is reloaded only when id_page changes.
		if (id_page != last_load_page)
			save_page_pic(id_page);
		canvas.drawBitmap(bak_page, null, r, mpe);
	}

	/**
	 * Outlines the page area outside the fold: a curve through mD, the edges through mC and mB,
	 * then a curve through mA. The page behind is drawn only inside it.
	 */
	private Path createBackgroundPath() {
		Path path = new Path();
		path.moveTo(mK.x, mK.y);
		path.quadTo(mD.x, mD.y, mO.x, mO.y);
		path.lineTo(mC.x, mC.y);
		path.lineTo(mB.x, mB.y);
		path.lineTo(mN.x, mN.y);
		path.quadTo(mA.x, mA.y, mJ.x, mJ.y);
		path.lineTo(mK.x, mK.y);
		return path;
	}

	private void drawBackground(Canvas canvas, Rect r, Paint mpa) {
		if (last_load_bak_bak != id_bak_bak_go)
			save_page_pic_bak_bak(id_bak_bak_go);

		// Render image under the edge:
		Path mask = createBackgroundPath();

		canvas.save();
		canvas.clipPath(mask);
		canvas.drawBitmap(bak_bak_page, null, r, mpa);
		canvas.restore();
	}

	private Path createCurlEdgePath() {

		Path ret = new Path();

		ret.moveTo(mL.x, mL.y);

		ret.lineTo(mM.x, mM.y);

		ret.lineTo(mF.x, mF.y);

		ret.lineTo(mL.x, mL.y);
		return ret;
	}

	private void drawCurlEdge(Canvas canvas) {
		Path mask = createCurlEdgePath();
		canvas.drawPath(mask, mCurlEdgePaint);
	}
}
