/*
 * Custom view that shows one page image at a time, highlights the current entry of that page and
 * plays the matching stretch of a recitation mp3, with a page-curl animation for turning pages.
 * load_data fills page_data from an asset index for id_page, save_page_pic and
 * save_page_pic_bak_bak build the current and target page bitmaps, and onDraw layers page, curl,
 * score bar, highlight and word popup. Touch input selects an entry, scrolls, looks up a word
 * after a 300 ms press, or drags the curl; on release FlipAnimationStep finishes the turn,
 * switches id_page to id_bak_bak_go, and ResetClipEdge reloads the page data. Playback runs
 * through startPlay's prepare and seek listeners and then updatePosition, which reschedules itself
 * about 199 ms before each entry's end to advance, loop or change reciter. Nearly every step casts
 * getContext() to Main and reads its paths, flags and helpers, so the view only works inside that
 * activity.
 */
package com.dorridex.way.SoroushIman;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Random;

@SuppressWarnings("deprecation")
public class Page extends View {
	
	// Class Vector2D
	class Vector2D {

		/**
		 * Small 2D point used for the curl geometry. sum, sub, normalize and mult each return a
		 * new vector, but x and y are public and are changed in place all over the view, so any
		 * field holding a vector sees those writes.
		 */
		public Vector2D(float x, float y) {
			this.x = x;
			this.y = y;
		}
		/**
		 * Compares coordinates with exact float equality, so values that differ only by rounding
		 * are unequal; anything that is not a Vector2D, null included, gives false.
		 */
		@Override
		public boolean equals(Object o) {
			if(o instanceof Vector2D) {
				Vector2D other = (Vector2D)o;
				return other.x == this.x && other.y == this.y;
			}
			return false;	
		}

		public float x;
		public float y;

		public Vector2D sum(Vector2D other) {
			return new Vector2D(this.x + other.x, this.y + other.y);
		}
		public Vector2D sub(Vector2D other) {
			return new Vector2D(this.x - other.x, this.y - other.y);
		}
		/**
		 * Divides both parts by the length. A zero vector gives 0/0, which is NaN in float
		 * arithmetic, not an exception; CapMovement only calls this when the point is farther than
		 * mFlipRadius from mOrigin, so the vector is non-zero there.
		 */
		public Vector2D normalize() {
			return new Vector2D((float) (this.x / Math.sqrt(this.x * this.x
					+ this.y * this.y)), (float) (this.y / Math.sqrt(this.x
							* this.x + this.y * this.y)));
		}
		public Vector2D mult(float scalar) {
			return new Vector2D(this.x * scalar, this.y * scalar);
		}
	}
	
	/**
	 * One range of lst_hezb_240: a start (soreh, ayeh) and an end (soreh, ayeh), both inclusive as
	 * find_hez_240 tests them. The narrowing casts keep soreh ids in a signed byte and ayeh
	 * numbers in a short.
	 */
	class tlst_hezb_240 {
		tlst_hezb_240(int id_soreh_st,int ayeh_st,int id_soreh_en,int ayeh_en) {
			this.id_soreh_st = (byte) id_soreh_st;
			this.ayeh_st = (short) ayeh_st;
			this.id_soreh_en = (byte) id_soreh_en;
			this.ayeh_en = (short) ayeh_en;
		}
		byte id_soreh_st;
		short ayeh_st;
		byte id_soreh_en;
		short ayeh_en;
	}
	
	/**
	 * Ordered table walked by find_hez_240, which returns the 1-based position of the first range
	 * that contains a given soreh and ayeh; onDraw turns that position into a group of 8 and a
	 * part within it. The order matters because the search stops at the first match.
	 */
	public tlst_hezb_240[] lst_hezb_240 = {
			new tlst_hezb_240(1,1,2,25),
			new tlst_hezb_240(2,26,2,43),
			new tlst_hezb_240(2,44,2,59),
			new tlst_hezb_240(2,60,2,74),
			new tlst_hezb_240(2,75,2,91),
			new tlst_hezb_240(2,92,2,105),
			new tlst_hezb_240(2,106,2,123),
			new tlst_hezb_240(2,124,2,141),
			new tlst_hezb_240(2,142,2,157),
			new tlst_hezb_240(2,158,2,176),
			new tlst_hezb_240(2,177,2,188),
			new tlst_hezb_240(2,189,2,202),
			new tlst_hezb_240(2,203,2,218),
			new tlst_hezb_240(2,219,2,232),
			new tlst_hezb_240(2,233,2,242),
			new tlst_hezb_240(2,243,2,252),
			new tlst_hezb_240(2,253,2,262),
			new tlst_hezb_240(2,263,2,271),
			new tlst_hezb_240(2,272,2,282),
			new tlst_hezb_240(2,283,3,14),
			new tlst_hezb_240(3,15,3,32),
			new tlst_hezb_240(3,33,3,51),
			new tlst_hezb_240(3,52,3,74),
			new tlst_hezb_240(3,75,3,92),
			new tlst_hezb_240(3,93,3,112),
			new tlst_hezb_240(3,113,3,132),
			new tlst_hezb_240(3,133,3,152),
			new tlst_hezb_240(3,153,3,170),
			new tlst_hezb_240(3,171,3,185),
			new tlst_hezb_240(3,186,3,200),
			new tlst_hezb_240(4,1,4,11),
			new tlst_hezb_240(4,12,4,23),
			new tlst_hezb_240(4,24,4,35),
			new tlst_hezb_240(4,36,4,57),
			new tlst_hezb_240(4,58,4,73),
			new tlst_hezb_240(4,74,4,87),
			new tlst_hezb_240(4,88,4,99),
			new tlst_hezb_240(4,100,4,113),
			new tlst_hezb_240(4,114,4,134),
			new tlst_hezb_240(4,135,4,147),
			new tlst_hezb_240(4,148,4,162),
			new tlst_hezb_240(4,163,4,176),
			new tlst_hezb_240(5,1,5,11),
			new tlst_hezb_240(5,12,5,26),
			new tlst_hezb_240(5,27,5,40),
			new tlst_hezb_240(5,41,5,50),
			new tlst_hezb_240(5,51,5,66),
			new tlst_hezb_240(5,67,5,81),
			new tlst_hezb_240(5,82,5,96),
			new tlst_hezb_240(5,97,5,108),
			new tlst_hezb_240(5,109,6,12),
			new tlst_hezb_240(6,13,6,35),
			new tlst_hezb_240(6,36,6,58),
			new tlst_hezb_240(6,59,6,73),
			new tlst_hezb_240(6,74,6,95),
			new tlst_hezb_240(6,96,6,110),
			new tlst_hezb_240(6,111,6,126),
			new tlst_hezb_240(6,127,6,140),
			new tlst_hezb_240(6,141,6,150),
			new tlst_hezb_240(6,151,6,165),
			new tlst_hezb_240(7,1,7,30),
			new tlst_hezb_240(7,31,7,46),
			new tlst_hezb_240(7,47,7,64),
			new tlst_hezb_240(7,65,7,87),
			new tlst_hezb_240(7,88,7,116),
			new tlst_hezb_240(7,117,7,141),
			new tlst_hezb_240(7,142,7,155),
			new tlst_hezb_240(7,156,7,170),
			new tlst_hezb_240(7,171,7,188),
			new tlst_hezb_240(7,189,7,206),
			new tlst_hezb_240(8,1,8,21),
			new tlst_hezb_240(8,22,8,40),
			new tlst_hezb_240(8,41,8,60),
			new tlst_hezb_240(8,61,8,75),
			new tlst_hezb_240(9,1,9,18),
			new tlst_hezb_240(9,19,9,33),
			new tlst_hezb_240(9,34,9,45),
			new tlst_hezb_240(9,46,9,59),
			new tlst_hezb_240(9,60,9,74),
			new tlst_hezb_240(9,75,9,92),
			new tlst_hezb_240(9,93,9,110),
			new tlst_hezb_240(9,111,9,121),
			new tlst_hezb_240(9,122,10,10),
			new tlst_hezb_240(10,11,10,25),
			new tlst_hezb_240(10,26,10,52),
			new tlst_hezb_240(10,53,10,70),
			new tlst_hezb_240(10,71,10,89),
			new tlst_hezb_240(10,90,11,5),
			new tlst_hezb_240(11,6,11,23),
			new tlst_hezb_240(11,24,11,40),
			new tlst_hezb_240(11,41,11,60),
			new tlst_hezb_240(11,61,11,83),
			new tlst_hezb_240(11,84,11,107),
			new tlst_hezb_240(11,108,12,6),
			new tlst_hezb_240(12,7,12,29),
			new tlst_hezb_240(12,30,12,52),
			new tlst_hezb_240(12,53,12,76),
			new tlst_hezb_240(12,77,12,100),
			new tlst_hezb_240(12,101,13,4),
			new tlst_hezb_240(13,5,13,18),
			new tlst_hezb_240(13,19,13,34),
			new tlst_hezb_240(13,35,14,9),
			new tlst_hezb_240(14,10,14,27),
			new tlst_hezb_240(14,28,14,52),
			new tlst_hezb_240(15,1,15,48),
			new tlst_hezb_240(15,49,15,99),
			new tlst_hezb_240(16,1,16,29),
			new tlst_hezb_240(16,30,16,50),
			new tlst_hezb_240(16,51,16,74),
			new tlst_hezb_240(16,75,16,89),
			new tlst_hezb_240(16,90,16,110),
			new tlst_hezb_240(16,111,16,128),
			new tlst_hezb_240(17,1,17,22),
			new tlst_hezb_240(17,23,17,49),
			new tlst_hezb_240(17,50,17,69),
			new tlst_hezb_240(17,70,17,98),
			new tlst_hezb_240(17,99,18,16),
			new tlst_hezb_240(18,17,18,31),
			new tlst_hezb_240(18,32,18,50),
			new tlst_hezb_240(18,51,18,75),
			new tlst_hezb_240(18,76,18,98),
			new tlst_hezb_240(18,99,19,21),
			new tlst_hezb_240(19,22,19,58),
			new tlst_hezb_240(19,59,19,98),
			new tlst_hezb_240(20,1,20,54),
			new tlst_hezb_240(20,55,20,82),
			new tlst_hezb_240(20,83,20,110),
			new tlst_hezb_240(20,111,20,135),
			new tlst_hezb_240(21,1,21,28),
			new tlst_hezb_240(21,29,21,50),
			new tlst_hezb_240(21,51,21,82),
			new tlst_hezb_240(21,83,21,112),
			new tlst_hezb_240(22,1,22,18),
			new tlst_hezb_240(22,19,22,37),
			new tlst_hezb_240(22,38,22,59),
			new tlst_hezb_240(22,60,22,78),
			new tlst_hezb_240(23,1,23,35),
			new tlst_hezb_240(23,36,23,74),
			new tlst_hezb_240(23,75,23,118),
			new tlst_hezb_240(24,1,24,20),
			new tlst_hezb_240(24,21,24,34),
			new tlst_hezb_240(24,35,24,52),
			new tlst_hezb_240(24,53,24,64),
			new tlst_hezb_240(25,1,25,20),
			new tlst_hezb_240(25,21,25,52),
			new tlst_hezb_240(25,53,25,77),
			new tlst_hezb_240(26,1,26,51),
			new tlst_hezb_240(26,52,26,110),
			new tlst_hezb_240(26,111,26,180),
			new tlst_hezb_240(26,181,26,227),
			new tlst_hezb_240(27,1,27,26),
			new tlst_hezb_240(27,27,27,55),
			new tlst_hezb_240(27,56,27,81),
			new tlst_hezb_240(27,82,28,11),
			new tlst_hezb_240(28,12,28,28),
			new tlst_hezb_240(28,29,28,50),
			new tlst_hezb_240(28,51,28,75),
			new tlst_hezb_240(28,76,28,88),
			new tlst_hezb_240(29,1,29,25),
			new tlst_hezb_240(29,26,29,45),
			new tlst_hezb_240(29,46,29,69),
			new tlst_hezb_240(30,1,30,30),
			new tlst_hezb_240(30,31,30,53),
			new tlst_hezb_240(30,54,31,21),
			new tlst_hezb_240(31,22,32,10),
			new tlst_hezb_240(32,11,32,30),
			new tlst_hezb_240(33,1,33,17),
			new tlst_hezb_240(33,18,33,30),
			new tlst_hezb_240(33,31,33,50),
			new tlst_hezb_240(33,51,33,59),
			new tlst_hezb_240(33,60,34,9),
			new tlst_hezb_240(34,10,34,23),
			new tlst_hezb_240(34,24,34,45),
			new tlst_hezb_240(34,46,35,14),
			new tlst_hezb_240(35,15,35,40),
			new tlst_hezb_240(35,41,36,27),
			new tlst_hezb_240(36,28,36,59),
			new tlst_hezb_240(36,60,37,21),
			new tlst_hezb_240(37,22,37,82),
			new tlst_hezb_240(37,83,37,144),
			new tlst_hezb_240(37,145,38,20),
			new tlst_hezb_240(38,21,38,51),
			new tlst_hezb_240(38,52,39,7),
			new tlst_hezb_240(39,8,39,31),
			new tlst_hezb_240(39,32,39,52),
			new tlst_hezb_240(39,53,39,75),
			new tlst_hezb_240(40,1,40,20),
			new tlst_hezb_240(40,21,40,40),
			new tlst_hezb_240(40,41,40,65),
			new tlst_hezb_240(40,66,41,8),
			new tlst_hezb_240(41,9,41,24),
			new tlst_hezb_240(41,25,41,46),
			new tlst_hezb_240(41,47,42,12),
			new tlst_hezb_240(42,13,42,26),
			new tlst_hezb_240(42,27,42,50),
			new tlst_hezb_240(42,51,43,23),
			new tlst_hezb_240(43,24,43,56),
			new tlst_hezb_240(43,57,44,16),
			new tlst_hezb_240(44,17,45,11),
			new tlst_hezb_240(45,12,45,37),
			new tlst_hezb_240(46,1,46,20),
			new tlst_hezb_240(46,21,47,9),
			new tlst_hezb_240(47,10,47,32),
			new tlst_hezb_240(47,33,48,17),
			new tlst_hezb_240(48,18,48,29),
			new tlst_hezb_240(49,1,49,13),
			new tlst_hezb_240(49,14,50,26),
			new tlst_hezb_240(50,27,51,30),
			new tlst_hezb_240(51,31,52,23),
			new tlst_hezb_240(52,24,53,25),
			new tlst_hezb_240(53,26,54,8),
			new tlst_hezb_240(54,9,54,55),
			new tlst_hezb_240(55,1,55,78),
			new tlst_hezb_240(56,1,56,74),
			new tlst_hezb_240(56,75,57,15),
			new tlst_hezb_240(57,16,57,29),
			new tlst_hezb_240(58,1,58,13),
			new tlst_hezb_240(58,14,59,10),
			new tlst_hezb_240(59,11,60,6),
			new tlst_hezb_240(60,7,61,14),
			new tlst_hezb_240(62,1,63,3),
			new tlst_hezb_240(63,4,64,18),
			new tlst_hezb_240(65,1,65,12),
			new tlst_hezb_240(66,1,66,12),
			new tlst_hezb_240(67,1,67,30),
			new tlst_hezb_240(68,1,68,52),
			new tlst_hezb_240(69,1,70,18),
			new tlst_hezb_240(70,19,71,28),
			new tlst_hezb_240(72,1,73,19),
			new tlst_hezb_240(73,20,74,56),
			new tlst_hezb_240(75,1,76,18),
			new tlst_hezb_240(76,19,77,50),
			new tlst_hezb_240(78,1,79,46),
			new tlst_hezb_240(80,1,81,29),
			new tlst_hezb_240(82,1,83,36),
			new tlst_hezb_240(84,1,86,17),
			new tlst_hezb_240(87,1,89,30),
			new tlst_hezb_240(90,1,93,11),
			new tlst_hezb_240(94,1,100,8),
			new tlst_hezb_240(100,9,114,6)

		};
	
	/**
	 * Soreh id of the file loaded into player. startPlay reloads whenever the current entry's
	 * soreh differs, and the user.wav playback sets this to -20 so that startPlay sees a mismatch
	 * and loads the recitation file again.
	 */
	public int last_play = 0;

	/**
	 * Drives the automatic flip: each message runs FlipAnimationStep, which queues the next step
	 * through sleep until the curl leaves the page.
	 */
	private FlipAnimationHandler mAnimationHandler;
	// Flipping Logic
	private float mFlipRadius;

	/**
	 * Pixels added to mMovement.x per animation step. The constructors and init set starting
	 * values, onFirstDrawEvent sets a sixth of the width, and onDraw recomputes it from the curl
	 * size, clamped between 50 and a quarter of the width.
	 */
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
	/**
	 * Copy of mD after each doDynamicCurl; draw_back_page moves it onto the top or bottom edge of
	 * the view when mM falls outside it.
	 */
	private Vector2D mE;
	/**
	 * Flipping corner.
	 */
	private Vector2D mF;

	/**
	 * The movement allows you to calculate other points of the page.
	 */
	private Vector2D mMovement;
	/**
	 * mG is the midpoint of two points placed sh_w beyond mF along the directions A to F and D to
	 * F; mH and mI are mA moved left and mD moved up by the distance from mF to mG.
	 */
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

	/**
	 * Fold corner recorded while mA sits on a page edge; doDynamicCurl limits mF against it with
	 * min and max on the bottom-corner curls, so the corner cannot drag the fold further.
	 */
	private Vector2D mOldF;

	/**
	 * Fill for the triangle drawn by drawCurlEdge.
	 */
	private Paint mCurlEdgePaint;

	/**
	 * Set by the first onDraw so onFirstDrawEvent, which needs the laid-out width and height, runs
	 * only once.
	 */
	public boolean bViewDrawn;

	/**
	 * Latest touch position, overwritten on each event while touch input is not blocked.
	 */
	public Vector2D mFinger;
	/**
	 * Previous finger position during a curl drag; each move applies the difference to mMovement
	 * and then stores the new position.
	 */
	private Vector2D mOldMovement;
	/**
	 * Corner (width, 0) captured by ResetClipEdge; CapMovement keeps mMovement within mFlipRadius
	 * of it. Before layout the width is 0, so the value from the constructors is replaced when
	 * onFirstDrawEvent calls ResetClipEdge again.
	 */
	private Vector2D mOrigin;
	/**
	 * True while an automatic flip is running. FlipAnimationStep returns at once when it is false,
	 * and updatePosition postpones the audio check by 300 ms while it is true.
	 */
	public boolean bFlipping;

	/**
	 * File-name stems indexed by qari: load_data opens the asset c_pa + stem + ".FWP", and
	 * startPlay opens sd_path + stem + "/<soreh>.mp3".
	 */
	public static String lst_qari[] = {"husary","abdulbasit","ghamidi","parhizgar","shatri","balayev","walk","kabiri","hedayatfar","alikhan","abdulbasitS"};
	/**
	 * Display labels kept index for index with lst_qari.
	 */
	public static String lst_qari_fa[] = {"الحصری","عبدالباسط","سعد الغامدی","پرهیزگار","شاطری","آذربایجانی","انگلیسی","کبیری","هدایتفر","اردو","عبدالباسط صوت"};
	
	public int qari = 0;
	public int[] lst_sehat = new int[] {};
	/**
	 * True while the finger drags a curl; a release counts as a tap on an entry only when it is
	 * false.
	 */
	private boolean bUserMoves;
	/**
	 * Direction of the latest drag movement. FlipAnimationStep reverses the curl speed when it
	 * disagrees with Go_right, so a drag that ends moving back lets the page fall back instead of
	 * turning.
	 */
	private boolean bFlipRight;
	/**
	 * Reciter indexes cycled by updatePosition while id_lst_qari_play is not -1: each ayeh end
	 * moves to the next index, and after the last one the entry advances. The leading zero makes
	 * 04 an octal literal, which still equals 4.
	 */
	public int[] lst_qari_play = {04, 7, 5};
	/**
	 * Position in lst_qari_play; -1 turns reciter cycling off.
	 */
	public int id_lst_qari_play = -1;
	/**
	 * Target of the score animation: sethat_line counts sehater up to it, play_tashvig picks its
	 * folder from it, and in practice mode an entry only advances when it is above 70.
	 */
	public int sehat = 0;
	/**
	 * Vertical offset added to the score bar, page badges and word popup, and changed by vertical
	 * drags through Main.set_scrol.
	 */
	public int pos_scrol = 0;
	/**
	 * Index into page_data of the highlighted entry; load_data and updatePosition pull it back to
	 * 0 when it is out of range for the current array.
	 */
	public int id_tanafos_page = 0;
	/**
	 * Set when a drag moves vertically before it moves horizontally; the drag then scrolls instead
	 * of curling.
	 */
	public boolean is_scrol = false;
	/**
	 * Set when a flip ends; the next onDraw draws the page number, soreh and juz badges once and
	 * clears it.
	 */
	private boolean show_page_num = false;

	/**
	 * One entry decoded from a 23-byte record in load_data. x values are in units of 700 across
	 * the width, st_y and en_y are 1-based lines out of 15, st_x is the right-hand x where the
	 * entry starts and en_x the left-hand x where it ends, and s_sound and e_sound are millisecond
	 * positions in the soreh's mp3 as used with MediaPlayer.seekTo and getCurrentPosition.
	 */
	class rpage_data {			
		short ID_NEW;
		byte id_soreh;
		short st_x;
		byte st_y;

		byte rez;

		short en_x;
		byte en_y;
		short s_ayeh;
		int s_sound;

		int e_sound;
		byte joze;
		byte s_kalameh;
		short e_kalameh;	
	}
	/**
	 * Entries of the current page in reading order. load_data replaces the whole array, so an
	 * index such as id_tanafos_page has to be checked again after each load.
	 */
	public rpage_data[] page_data;
	
	///////////////////////////////////////////////////////////
	
	short max_pos_page = 0;
	/**
	 * Default left (min) and right (max) x, in 700 units, of a full line on this page, read from
	 * the index header; draw_ayeh uses them for lines an entry covers completely. min_pos_page is
	 * a signed byte and is masked with 0xFF where it is used.
	 */
	byte min_pos_page = 0;
	public byte id_soreh_play = 0;
	/**
	 * Neighbours of id_page, wrapping within 1 to 604, set by load_page_pic; a curl drag takes one
	 * of them as the flip target.
	 */
	private int page_aghab = 0;
	private int page_jelo = 0;
	private int page_back = 0;
	/**
	 * Current page number, 1 to 604. load_data ignores values outside that range and load_page_pic
	 * wraps them around.
	 */
	public int id_page = 1;

	///////////////////////////////////////////////////////////
	public String tr_data_tr = "";
	public String tr_data_trn = "";
	/**
	 * len_ayeh and tedad_k_ayeh are filled by load_info_ayeh from info.FWL.
	 */
	public short len_ayeh = 1;
	public int tedad_k_ayeh = 1;
	/**
	 * Top pixel of the first and last highlighted lines, from prepare_to_draw_ayeh. onTouchEvent
	 * also writes the ACTION_DOWN y into st_y, so the field holds whichever was written last.
	 */
	public float st_y = 0;
	public float en_y = 0;
	/**
	 * Height of one of the 15 page lines; 0 until onFirstDrawEvent sets it to a fifteenth of the
	 * view height.
	 */
	public float line_height = 0;
	
	double DEGREES_PER_RADIAN = 57.29577951; // degrees per radian (180 / Math.PI)
	
	/**
	 * Posts updatesethat_line every 10 ms while the score animation runs.
	 */
	private final Handler msehat_line = new Handler();

	/**
	 * Starting is true from ACTION_DOWN until the first curling move, which chooses the direction
	 * and the target page. Go_right is true when the curl is anchored on the right edge: a
	 * leftward drag and back_page set it. TOP selects the upper or lower corner from where the
	 * press began.
	 */
	private boolean Starting = false;
	private boolean Go_right = false;
	private boolean TOP = false;

	private boolean start_show = false;

	/**
	 * Set for the whole automatic flip so touches do not move the curl; bEnableInputAfterDraw
	 * clears it in the onDraw that follows the last step, after the new page is on screen.
	 */
	private boolean bBlockTouchInput = false;
	private boolean bEnableInputAfterDraw = false;

	private float x_pos = -1;
	private float y_pos = -1;
	/**
	 * Single MediaPlayer for the recitation, created in init and released by stop_play.
	 */
	public MediaPlayer player = null;
	/**
	 * Schedules updatePositionRunnable. The paths that change the track remove pending callbacks
	 * first so only one check stays queued.
	 */
	private final Handler handler_player = new Handler();
	private int pos_voice = 0;
	
	/**
	 * True when the curl is at rest. onDraw draws the highlight and translation only while it is
	 * set; any drag or flip clears it until ResetClipEdge sets it again.
	 */
	public boolean fix_pic = false;
	/**
	 * Divisor that turns the curl size into mCurlSpeed in onDraw.
	 */
	int div_int_speed = 6;
	long x1000 = 0;
	/**
	 * Path of the mp3 loaded into player, reused when a seek lands too far from the entry start
	 * and the file is loaded again.
	 */
	public String file_play = "";
	
	/**
	 * Single-file mode: when the file completes, onCompletion moves to the next entry through
	 * next_single_play, and the prepare and seek listeners in startPlay do nothing.
	 */
	public boolean play_single = false;
	/**
	 * An entry repeats until cnt_loop reaches loop_1; cnt_loop goes back to 1 whenever the entry
	 * changes.
	 */
	int loop_1 = 1;

	/**
	 * Practice mode: the end of an entry pauses and calls Main.tamrin_simple instead of advancing,
	 * and sethat_line decides whether to advance after the score animation.
	 */
	boolean rec_a_p = false;
	int cnt_loop = 1; 
	/**
	 * One-shot stop at the end of the current entry; updatePosition clears it when it acts on it.
	 */
	public boolean singleAyah = false;

	private final Runnable updatePositionRunnable = new Runnable() {
		public void run() {
			updatePosition();
		}
	};
	/**
	 * sleep removes any queued step before queuing a new one, so at most one flip step message is
	 * pending.
	 */
	class FlipAnimationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			FlipAnimationStep();
		}
		public void sleep(long millis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), millis);
		}
	};
	/**
	 * Set when single-file playback runs past the page's last entry. onDraw calls startPlay once
	 * the new page is drawn at rest, because page_data is only reloaded by ResetClipEdge at the
	 * end of the flip.
	 */
	private boolean play_after_next_page = false;
	/**
	 * At the end of the file: single-file mode moves to the next entry, otherwise the player is
	 * stopped and reset.
	 */
	private MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if(play_single){
				next_single_play();
			}else
				stopPlay();
		}
	};
	/**
	 * Returning false lets MediaPlayer go on to call the completion listener after an error.
	 */
	private MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}
	};

	/**
	 * Page whose image is in bak_page and page whose image is in bak_bak_page; the draw methods
	 * rebuild a bitmap only when the wanted page differs from these.
	 */
	int last_load_page = -1; 
	int last_load_bak_bak = -1;
	/**
	 * Page to show after a flip, whose image is also drawn under the curl; set from the drag
	 * direction, plus_pg or set_page.
	 */
	int id_bak_bak_go = 604;
	/**
	 * bak_bak_page is the half-size target page under the curl, bak_page the full-size current
	 * page, bak_invert a half-size mirrored copy of bak_page for the back of the curl; back_tazhib
	 * is the themed background and head_tazhib the header ornament scaled to width by one line.
	 */
	private Bitmap bak_bak_page = null;
	private Bitmap bak_page = null;
	private Bitmap bak_invert = null;
	private Bitmap back_tazhib;
	private Bitmap head_tazhib;
	/**
	 * x of the last ACTION_DOWN; with st_y it tells a tap from a drag.
	 */
	float st_x = 0;
	
	/**
	 * show_page_ing is set once a drag moves horizontally past the threshold, and only then do
	 * moves curl the page; can_select stays true until the drag direction is decided.
	 */
	boolean show_page_ing = false;
	boolean can_select = false;
	/**
	 * Set while a tapped word's translation is pending or shown; the next ACTION_UP clears it and
	 * is otherwise ignored.
	 */
	public boolean go_trs = false;
	/**
	 * "st_fnd" marks a lookup started on ACTION_DOWN; pstart_db replaces it with the word found,
	 * and ACTION_UP or a moved finger empties it.
	 */
	public String word = "";
	public String word_translitration = "";
	/**
	 * Tap position for the word lookup, in 700-unit columns and 1-based lines.
	 */
	private int xfnd = 0;
	private int yfnd = 0;
	
	/**
	 * Right and left bounds, in 700 units, of the word highlight drawn by onDraw.
	 */
	public int st_x_w = 0;
	public int en_x_w = 0;
	public String trs_word = "";
	/**
	 * pstart_db runs 300 ms after ACTION_DOWN, so only a press held that long can look up a word.
	 */
	private final Handler start_tr = new Handler();
	private final Runnable pstart_tr = new Runnable() {
		public void run() {
			pstart_db();
		}
	};
	/**
	 * Posted 10 ms after a word is found so the invalidate from pstart_db can draw the word
	 * highlight before trs_google is called.
	 */
	private final Handler start_trg = new Handler();
	private final Runnable pstart_trg = new Runnable() {
		public void run() {
			pstartg();
		}
	};
	
	/**
	 * Latest touch position, updated on every event, including blocked ones.
	 */
	private float x_pos_n = 0;
	private float y_pos_n = 0;

	/**
	 * Position at ACTION_DOWN; pstart_db drops the lookup when the finger has moved farther than
	 * its range from here.
	 */
	private float x_pos_t = 1000;
	private float y_pos_t = 1000;
	
	View pa = this;

    /**
     * Used by play_300_ms to call startPlay 300 ms after a pause.
     */
    public final Handler play_300_ms_h = new Handler();
    public final Runnable play_300_ms_run = new Runnable()
    {
        @Override
        public void run()
        {
            Page.this.play_300_ms_r();
        }
    };
    /**
     * Current value of the score animation; -1 means idle, and onDraw draws the bar whenever it is
     * not negative.
     */
    public int sehater = -1;
    private final Runnable updatesethat_line = new Runnable()
    {
        @Override
        public void run()
        {
            Page.this.sethat_line();
        }
    };
    /**
     * Time of the last frame; sethat_line steps sehater only when more than 50 ms have passed
     * since it.
     */
    long lst_time = 0L;
    /**
     * Cleared at the start of each onDraw and set by draw_sehat, so a tap in the left tenth
     * replays the recording only while the bar is on screen.
     */
    private boolean sehat_show = false;
    /**
     * Drawable ids for the background and header; onFirstDrawEvent chooses them from Main.them_se.
     */
    int x_back = R.drawable.back1;
    int x_head = R.drawable.head1;
    /**
     * Delay in ms between flip animation steps: init sets 1000 and the attribute constructor 55.
     */
    private int mUpdateRate;


    /**
     * Constructor for code that builds the view directly. ResetClipEdge runs before layout, so
     * mOrigin gets width 0 here; it also calls load_data, which casts the context to Main, and
     * mUpdateRate stays at init's 1000 ms.
     */
    public Page(Context context)
    {
        super(context);
        init(context);
        ResetClipEdge();
    }

    /**
     * Inflation constructor. The styled attributes are obtained and recycled without reading a
     * value; speed 90 and update rate 55 ms replace init's values.
     */
    public Page(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageCurlView);
        mCurlSpeed = 90;
        mUpdateRate = 55;
        a.recycle();
        ResetClipEdge();
    }


    /**
     * Reads the 3-byte record for a 1-based id_ayeh from the asset info.FWL: a little-endian
     * 16-bit len_ayeh and an unsigned tedad_k_ayeh. For id_ayeh 3 the stream skips 6 bytes first.
     * On an IOException the previous values stay.
     */
    public void load_info_ayeh(int id_ayeh)
    {
        try
        {


            InputStream in;
            in = getContext().getAssets().open("info.FWL");
            in.skip((id_ayeh-1) * 3);
            byte[] buffer_byte;
            buffer_byte = new  byte[3];
            in.read(buffer_byte);
            // Bytes are masked with 0xFF so a byte such as 0x90 adds 144 instead of a negative
            // value; bytes 0x2C and 0x01 give 300.
            len_ayeh = (short) (((buffer_byte[0] & 0xFF)) | ((buffer_byte[1] & 0xFF) << 8));
            tedad_k_ayeh = buffer_byte[2] & 0xFF;
            in.close();
        }
        catch (IOException e)
        {e.printStackTrace();}
    }


    /**
     * Finds the current entry's text in the asset tr.FW: the 8-byte index record at (ID_NEW-1)*8
     * holds a little-endian start offset and size, and the text bytes are read from that offset
     * into tr_data_tr.
     */
    public void load_data_tr()
    {

        try
        {

            byte[] buffer_byte_idx;

            //Get  size of  trans buffer ........

            InputStream in_idx;
            int id_x = page_data[id_tanafos_page].ID_NEW;
            in_idx = getContext().getAssets().open("tr.FW");
            in_idx.skip((id_x-1) * 8);
            buffer_byte_idx = new byte[8];
            in_idx.read(buffer_byte_idx);
            // The top byte is not masked; shifting it by 24 moves any sign bits out of the int, so
            // the lower three bytes are not disturbed.
            int st_tr = (0x00FF & buffer_byte_idx[0]) + ((0x00FF & buffer_byte_idx[1]) << 8) + ((0x00FF & buffer_byte_idx[2]) << 16) + (buffer_byte_idx[3] << 24);
            int size_tr = (0x00FF & buffer_byte_idx[4]) + ((0x00FF & buffer_byte_idx[5]) << 8) + ((0x00FF & buffer_byte_idx[6]) << 16) + (buffer_byte_idx[7] << 24);
            // The stream has already consumed (id_x-1)*8+8 bytes, so subtracting that turns the
            // absolute offset into a relative skip: ID_NEW 2 with a start of 1000 skips 1000-8-8 =
            // 984.
            int skip_len=st_tr - ((id_x-1) * 8) - 8;
            in_idx.skip(skip_len);
            byte[] read_byte = new byte[size_tr];
            in_idx.read(read_byte);
            // Decoded with the platform default charset.
            tr_data_tr = new String(read_byte);
            in_idx.close();

        }
        catch (IOException e)
        {e.printStackTrace();}

    }



    /**
     * Loads the entries of page id_page from the reciter's asset c_pa + lst_qari[qari] + ".FWP":
     * an 8-byte index record per page gives the data offset, entry count and the page's default
     * left and right line edges, followed by that many 23-byte records.
     */
    public void load_data()
    {

        // Pages outside 1 to 604 leave page_data untouched.
        if (!((id_page < 1) | (id_page > 604)))
        {
            //Get  size of page buffer ........

            try
            {
               
         
                byte[] buffer_byte_idx;
                InputStream in_idx;
                in_idx = getContext().getAssets().open(  ((Main) getContext()).c_pa + lst_qari[qari] + ".FWP" );
                in_idx.skip((id_page-1) * 8);
                buffer_byte_idx = new byte[8];
                in_idx.read(buffer_byte_idx);
                int st_page = (0x00FF & buffer_byte_idx[0]) + ((0x00FF & buffer_byte_idx[1]) << 8) + ((0x00FF & buffer_byte_idx[2]) << 16) + (buffer_byte_idx[3] << 24);
                // The entry count is one signed byte, used directly as the array length.
                byte size_page = buffer_byte_idx[4];
                max_pos_page =(short) ((buffer_byte_idx[5] & 0xFF) + ((buffer_byte_idx[6] & 0xFF) << 8));
                min_pos_page =  (buffer_byte_idx[7] ) ;
                // Same relative skip as in load_data_tr: page 3 with a start of 5000 skips
                // 5000-16-8 = 4976.
                int skip_len=st_page - ((id_page-1)  ) * 8 - 8;
                in_idx.skip(skip_len);
                page_data = new rpage_data[size_page];
                // Record layout, little-endian: ID_NEW (2 bytes), soreh (1), start ayeh (2), start
                // word (1), joze (1), rez (1), end word (1), start sound (4), end sound (4), st_x
                // (2), en_x (2), st_y (1), en_y (1).
                byte[] read_byte = new byte[23];

                for (int i = 0; i < size_page; i++)
                {
                    in_idx.read(read_byte);
                    page_data[i] = new rpage_data();
                    page_data[i].ID_NEW = (short) ((read_byte[0] & 0xFF) | ((read_byte[1] & 0xFF) << 8)) ;
                    page_data[i].id_soreh = read_byte[2];
                    page_data[i].s_ayeh = (short) ((read_byte[3] & 0xFF) | ((read_byte[4] & 0xFF) << 8)) ;
                    page_data[i].s_kalameh = read_byte[5];
                    page_data[i].joze = read_byte[6];
                    page_data[i].rez = read_byte[7];
                    // e_kalameh is masked to 0..255 while s_kalameh stays a signed byte.
                    page_data[i].e_kalameh = (short) (read_byte[8] & 0xFF) ;
                    page_data[i].s_sound = (read_byte[9] & 0xFF) | ((read_byte[10] & 0xFF) << 8) | ((read_byte[11] & 0xFF) << 16) | read_byte[12] << 24;
                    page_data[i].e_sound = (read_byte[13] & 0xFF) | ((read_byte[14] & 0xFF) << 8) | ((read_byte[15] & 0xFF) << 16) | read_byte[16] << 24;
                    page_data[i].st_x =  (short) ((read_byte[17] & 0xFF) | ((read_byte[18] & 0xFF) << 8)) ;
                    page_data[i].en_x = (short) ((read_byte[19] & 0xFF) | ((read_byte[20] & 0xFF) << 8)) ;
                    page_data[i].st_y = read_byte[21];
                    page_data[i].en_y = read_byte[22];
                }

                in_idx.close();

            }

            catch (IOException e) 
            {e.printStackTrace();}

            // On an IOException page_data keeps the array it held before. The clamp keeps
            // id_tanafos_page inside a new, shorter page.
            if (page_data.length <= id_tanafos_page)
            	id_tanafos_page = 0;
            id_soreh_play = page_data[id_tanafos_page].id_soreh;

        }

    }



    public void prepare_to_draw_ayeh()
    {
        st_y = line_height * (page_data[id_tanafos_page].st_y - 1);
        en_y = line_height * (page_data[id_tanafos_page].en_y -1);
        if (st_y < 0) st_y = 0;
    }


    //--------------------------------------------
    @SuppressLint("NewApi")
    protected void draw_ayeh(Canvas canvas)
    {

        // draw_ayeh highlights the current entry with translucent rounded rectangles, then, when
        // Main has translation sources selected, draws the entry's words of one text in a box next
        // to the highlight and puts the other into Main.trs_tx. Stored x values are in 700 units,
        // so x*getWidth()/700 gives pixels: 350 becomes 700 on a 1400-pixel view.
        float len_line = 0;
        Paint my_paint = new Paint();
        my_paint.setAntiAlias(true);
        my_paint.setColor(0x332BFF00);
        prepare_to_draw_ayeh();

        // On Main's first start the view asks it to scroll to the highlight once.
        if (((Main) getContext()).first_start == true)
        {
            ((Main) getContext()).first_start = false;
            ((Main) getContext()).set_scrol(1);
        }


        my_paint.setShadowLayer((float) 1, line_height / 24, line_height / 24, Color.argb(30, 0, 0, 0));//Установили тень

        int max_pos=0;
        int min_pos=0;
        int max_x=0;
        int min_x=0;
        // Entry on a single line: one rectangle from en_x on the left to st_x on the right.
        if (page_data[id_tanafos_page].st_y == page_data[id_tanafos_page].en_y) {
            RectF src = new RectF( (page_data[id_tanafos_page].en_x * getWidth() / 700), st_y, (page_data[id_tanafos_page].st_x * getWidth() / 700), st_y + line_height);
            canvas.drawRoundRect(src, line_height / 5, line_height / 5, my_paint);
            len_line += Math.abs(src.left - src.right);
        }

        // Entry over several lines: the first line runs from the left edge to st_x, the last from
        // en_x to the right edge, and each line between covers the full left-to-right width.
        if (page_data[id_tanafos_page].st_y < page_data[id_tanafos_page].en_y)
        {

            // per-page overrides of a line's right/left edge, applied only when c_pa is empty
            short[] lst_max_page = new short[]{2, 2, 2, 1, 255, 545, 604, 603, 1, 602, 2, 1};
            byte[] lst_max_line = new byte[]{8, 7, 9, 9, 2, 6, 14, 10, 10, 5, 11, 11};
            short[] lst_max_num = new short[]{629, 626, 619, 613, 611, 598, 577, 569, 552, 550, 478, 473};
            max_x = max_pos_page;

            short[] lst_min_page = new short[]{2, 1, 2, 1, 2, 1, 2};
            byte[] lst_min_line = new byte[]{8, 8, 7, 9, 6, 10, 10};
            short[] lst_min_num = new short[]{69, 72, 77, 82, 130, 140, 143};
            min_x = min_pos_page;

            if (((Main) getContext()).c_pa.length() == 0)
                for (byte k = 0; k < lst_min_page.length; k++)
                    if ((lst_min_page[k] == id_page) & (lst_min_line[k] == page_data[id_tanafos_page].st_y)) min_x = lst_min_num[k];

            // min_x is masked to 0..255 because min_pos_page is a signed byte: a stored -126
            // becomes 130.
            min_pos = ((min_x & 0xFF) * getWidth() / 700);
            RectF src = new RectF(min_pos, st_y, page_data[id_tanafos_page].st_x * getWidth() / 700, st_y + line_height);
            canvas.drawRoundRect(src, line_height / 5, line_height / 5, my_paint);
            len_line += Math.abs(src.left - src.right);

            if (((Main) getContext()).c_pa.length() == 0)
                for (byte k = 0; k < lst_max_page.length; k++)
                    if ((lst_max_page[k] == id_page) & (lst_max_line[k] == page_data[id_tanafos_page].en_y)) max_x = lst_max_num[k];

            // max_x needs no mask; it comes from the unsigned 16-bit max_pos_page or from the
            // override table.
            max_pos = (getWidth() * max_x / 700);
            RectF src1 = new RectF(page_data[id_tanafos_page].en_x * getWidth() / 700.0F, en_y, max_pos, en_y + line_height);
            canvas.drawRoundRect(src1, line_height / 5, line_height / 5, my_paint);
            len_line += Math.abs(src1.left-src1.right);

            // Lines strictly between st_y and en_y; line i spans from line_height*(i-1) to
            // line_height*i.
            for (int i = (page_data[id_tanafos_page].st_y + 1); i < page_data[id_tanafos_page].en_y; i++)
            {
                max_x = max_pos_page;
                if (((Main) getContext()).c_pa.length() == 0)
                    for (byte k = 0; k < lst_max_page.length; k++)
                        if ((lst_max_page[k] == id_page) & (lst_max_line[k] == i)) max_x = lst_max_num[k];

                min_x = min_pos_page;
                if (((Main) getContext()).c_pa.length() == 0)
                    for (byte k = 0; k < lst_min_page.length; k++)
                        if ((lst_min_page[k] == id_page) & (lst_min_line[k] == i)) min_x = lst_min_num[k];

                max_pos = (getWidth() * max_x / 700);
                min_pos = ((min_x & 0xFF) * getWidth() / 700);
                RectF src2 = new RectF(min_pos, line_height * (i - 1), max_pos, line_height * i);
                canvas.drawRoundRect(src2, line_height / 5, line_height / 5, my_paint);
                len_line += Math.abs(src2.left - src2.right);
            }
        }

        //---------------------------

        if (((Main)getContext()).name_tr_db_tr.compareTo("")!=0)
        {

            // Text of the entry's ayeh from Main, then cut to the words s_kalameh to e_kalameh by
            // counting spaces.
            tr_data_tr =  ((Main)getContext()).get_value(page_data[id_tanafos_page].id_soreh, page_data[id_tanafos_page].s_ayeh, ((Main)getContext()).name_cu_tr,((Main)getContext()).name_tr_db_tr);

            int st_pos=0;
            int en_pos=tr_data_tr.length();
            int cnt=1;
            // Start search: cnt begins at 1 and rises at each space, so st_pos lands on the space
            // before word s_kalameh. With s_kalameh 3 in "a b c d", st_pos is 3, the space before
            // c. Adding the length to i ends the loop at the first match; for word 1 st_pos stays
            // 0.
            if (page_data[id_tanafos_page].s_kalameh > 1)
            {
                for (int i = 0; i < tr_data_tr.length(); i++)
                {
                    if (tr_data_tr.charAt(i) == ' ')
                        cnt++;

                    if (cnt == (page_data[id_tanafos_page].s_kalameh))
                    {
                        st_pos = i;
                        i += tr_data_tr.length();
                    }
                }
            }

            // End search counts from 0, so en_pos is the space after word e_kalameh: with
            // e_kalameh 3 in "a b c d", en_pos is 5 and the substring from 3 to 5 is " c". Without
            // such a space en_pos stays at the full length.
            cnt=0;
            for (int i = 0; i < tr_data_tr.length(); i++)
            {
                if (tr_data_tr.charAt(i) == ' ')
                    cnt++;

                if (cnt == (page_data[id_tanafos_page].e_kalameh ))
                {
                    en_pos = i;
                    i += tr_data_tr.length();
                }
            }

            tr_data_tr = tr_data_tr.substring(st_pos, en_pos);

            //------------------------------
            my_paint.setTextSize(line_height / 2);
            my_paint.setAntiAlias(true);

            // Layout: text starts line_height/1.5 from the left, and a word wraps when it would
            // pass the width less two thirtieths.
            int st_t_x=(int) (line_height / 1.5F);
            int st_t_y=st_t_x;
            int w_t = getWidth() - (getWidth() / 30)- (getWidth() / 30);
            // Per-character advances; x steps by these as characters are drawn one at a time.
            float[] wi = new float[tr_data_tr.length() + 2];
            my_paint.getTextWidths(tr_data_tr, wi);

            Rect dst =new  Rect();
            my_paint.getTextBounds(tr_data_tr, 0, tr_data_tr.length(),dst);
            // Height of one wrapped row: the text bounds plus a tenth of a line.
            int h_t =( int ) (dst.height() + (line_height / 10));

            // Characters are drawn into bit_tmp, and each finished word is copied into bit_tr at
            // the current wrap position; a new bit_tmp is allocated for every word.
            Bitmap bit_tr = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas_tr = new Canvas(bit_tr);

            Bitmap bit_tmp =  Bitmap.createBitmap(getWidth(),h_t*2, Bitmap.Config.ARGB_4444);
            Canvas canvas_tmp = new Canvas(bit_tmp);

            int x = 0;
            int is_slash;
            int is_at;
            int is_end_marker;
            int is_space;
            int is_marker;
            int next_i;

            my_paint.setColor( Color.WHITE);

            float pos_y_m = 0;
            float pos_x_m = st_t_x ;
            boolean show_it=true;
            int count_line=0;

            // Markup in the text: '@', '#', '$' and '%' switch the colour to yellow, red, gray or
            // cyan, and '/' hides text; none of these characters is drawn. show_it comes back on
            // after any of '@', '#', '$' or '%', so a '/' hides everything up to the next of them.
            for (int i=0 ; i<tr_data_tr.length() ; i++)
            {

                is_slash=(tr_data_tr.charAt(i)=='/')?1:0;
                is_marker=   ( (tr_data_tr.charAt(i)=='@')?1:0 )
                        |
                        ( (tr_data_tr.charAt(i)=='#')?1:0 )
                        |
                        ( (tr_data_tr.charAt(i)=='$')?1:0 )
                        |
                        is_slash;
                // color markers are not drawn; a marker after '/' resets to white
                if ((is_marker|((tr_data_tr.charAt(i)=='%')?1:0)) != 0)
                {
                    if (tr_data_tr.charAt(i)=='@') my_paint.setColor(Color.YELLOW);
                    if (tr_data_tr.charAt(i)=='#') my_paint.setColor(Color.RED);
                    if (tr_data_tr.charAt(i)=='$') my_paint.setColor(Color.GRAY);
                    if (tr_data_tr.charAt(i)=='%') my_paint.setColor(Color.CYAN);
                    if ((i>0) && tr_data_tr.charAt(i-1)=='/') my_paint.setColor(Color.WHITE);
                    show_it=false;
                }

                if (show_it)
                {
                    canvas_tmp.drawText(tr_data_tr.substring(i, i + 1), x, line_height / 2, my_paint);
                    x += wi[i];
                }

                is_at=(tr_data_tr.charAt(i)=='@')?1:0;
                is_end_marker=is_at| ((tr_data_tr.charAt(i)=='#')?1:0 )
                        |((tr_data_tr.charAt(i)=='$')?1:0);

                if ((is_end_marker|((tr_data_tr.charAt(i)=='%')?1:0))==1)   show_it=true;

                is_space=(tr_data_tr.charAt(i)==' ')?1:0;
                next_i=i+1;
                // A word ends at a space or at the last character; a visible space has already
                // been drawn into bit_tmp as part of the word.
                if ((is_space|  ((next_i==tr_data_tr.length())?1:0))==1)
                {
                    if (x + pos_x_m > w_t) // wrap the word to the next line
                    {
                        count_line++;
                        pos_y_m +=h_t;
                        pos_x_m = st_t_x ;
                    }

                    canvas_tr.drawBitmap(bit_tmp,pos_x_m,pos_y_m , null);
                    pos_x_m +=x;
                    x=0;
                    bit_tmp = Bitmap.createBitmap(getWidth(),h_t*2 , Bitmap.Config.ARGB_4444);
                    canvas_tmp = new Canvas(bit_tmp);
                }
            }



            //----------------------------
            int h_r = h_t * count_line + st_t_y;
            // The box goes under the last highlighted line, or above the first one when it would
            // pass the bottom. With height 1500, line_height 100 and en_y 1300 it starts at 1400;
            // a box 250 tall would end at 1650, so it starts at st_y - 250 instead.
            float st_tr_y=en_y + line_height;
            float en_tr_y=st_tr_y + h_r;

            if (en_tr_y > getHeight())
                st_tr_y=st_y - h_r;

            // The box spans the width less a 45th on each side; the fill is drawn first and the
            // outline over it with the same bounds.
            int w_r = getWidth() - (getWidth() / 45) - (getWidth() / 45);
            my_paint.setColor(Color.argb(235, 30, 40, 50));
            RectF src = new RectF((getWidth() / 45), st_tr_y, (getWidth() / 45) + w_r, h_r + st_tr_y);
            canvas.drawRoundRect(src, line_height / 5, line_height / 5, my_paint);

            my_paint.setColor(Color.argb(255, 173, 176, 171));
            my_paint.setStrokeWidth(2);
            my_paint.setStyle(Paint.Style.STROKE);
            RectF src1 = new RectF((getWidth() / 45), st_tr_y, (getWidth() / 45) + w_r, h_r + st_tr_y);
            canvas.drawRoundRect(src1, line_height / 5, line_height / 5, my_paint);

            my_paint.setStrokeWidth(1);
            my_paint.setStyle(Paint.Style.FILL);
            canvas.drawBitmap(bit_tr, (getWidth() / 45), st_tr_y, null);
        }

        // The second text is not drawn on the canvas; it goes into Main.trs_tx, Main is recreated
        // while that view is not visible, and setText only runs when the text differs.
        if (((Main) getContext()).name_tr_db.compareTo("")!=0)
        {
            tr_data_trn = ((Main) getContext()).get_value(page_data[id_tanafos_page].id_soreh, (page_data[id_tanafos_page].s_ayeh), ((Main) getContext()).name_cu, ((Main) getContext()).name_tr_db);

            if (((Main) getContext()).trs_tx.getVisibility() != View.VISIBLE) {
                ((Main) getContext()).recreate();
            }
            if (((Main) getContext()).trs_tx.getText().toString().compareTo(tr_data_trn)!=0) {
                ((Main) getContext()).trs_tx.setText(tr_data_trn);
            }
        }

    }




    /**
     * Wraps an angle into [0, 360): -30 becomes 330 and 725 becomes 5.
     */
    private float fix_angle(float angle)
    {
        while (angle >= 360)
            angle -= 360;
        while (angle < 0)
            angle += 360;
        return angle;
    }


	/**
	 * Angle in degrees, 0 to 360, of the direction from the first point to the second, measured
	 * from the positive x axis; with y pointing down on screen, angles grow clockwise. Identical
	 * points give 0.
	 */
	public float get_angle_degrees(float from_x, float from_y, float to_x,
			float to_y) {
		float ret = 0;
		if (!(from_y == to_y & from_x == to_x)) {
			float y = Math.abs(to_y - from_y);
			// A zero dy or dx is replaced by 1e-7 and the start point nudged by it, so the strict
			// quadrant tests pick one case: from (0,0) to (-5,0) the start y becomes 1e-7, greater
			// than to_y, which gives 180 plus a tiny angle.
			if (y == 0) {
				y = (float) 0.0000001;
				from_y += y;
			}
			float x = Math.abs(to_x - from_x);
			if (x == 0) {
				x = (float) 0.0000001;
				from_x += x;
			}
			// DEGREES_PER_RADIAN is 180/pi. atan gives the first-quadrant angle, which is then
			// corrected per quadrant: from (0,0) to (-1,1) gives 180-45 = 135.
			float AB = (float) (Math.atan(y / x) * DEGREES_PER_RADIAN);
			if (from_y < to_y & from_x > to_x) {
				AB = 180 - AB;
			}
			if (from_y > to_y & from_x > to_x) {
				AB = 180 + AB;
			}
			if (from_y > to_y & from_x < to_x) {
				AB = 360 - AB;
			}
			ret = fix_angle(AB);
		}
		return ret;
	}

	/**
	 * Euclidean distance: (0,0) to (3,4) gives 5.
	 */
	public float dis_line(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return (float) Math.sqrt(x * x + y * y);
	}

	// Returns i when the point (x, line y) lies inside the region of entry i, else -1.
	private int find_id_i(int x, int y, int i) {

		// Because & binds tighter than |, this reads as four cases: a line strictly between st_y
		// and en_y; the last line right of en_x; the first line left of st_x; or a single-line
		// entry between en_x and st_x. The tests are strict, so a tap exactly on a boundary
		// matches nothing.
		if (!(page_data[i].st_y < y & page_data[i].en_y > y | page_data[i].st_y < y
				& page_data[i].en_y == y & page_data[i].en_x < x
				| page_data[i].st_y == y & page_data[i].en_y > y
				& page_data[i].st_x > x
				| page_data[i].st_y == y & page_data[i].en_y == y
				& page_data[i].en_x < x & page_data[i].st_x > x)) {
			i = -1;
		}
		return i;
	}

	public int find_id(int x, int y) {

		y = y * 15 / this.getHeight() + 1;
		x = (int) (x * 700.0F / this.getWidth());
		int i = find_id_i(x, y, id_tanafos_page);
		if (id_tanafos_page != i) {
			for (int ii = 0; ii < page_data.length; ii++) {
				i = find_id_i(x, y, ii);
				if (i > -1)
					return i;
			}
			return -1;
		} else {
			return id_tanafos_page;
		}
	}

	/**
	 * Releases the background bitmap, which save_page_pic and save_page_pic_bak_bak draw from;
	 * only onFirstDrawEvent decodes it again.
	 */
	public void clear_data() {
		if (back_tazhib != null)
			back_tazhib.recycle();
		back_tazhib = null;
		bFlipping = false;
		destroyDrawingCache();
	}

	/**
	 * Starts or resumes playback of the current entry. When the player is idle or holds another
	 * soreh, it resets and synchronously prepares sd_path/<stem>/<soreh>.mp3; the prepared
	 * listener then seeks muted to s_sound, and the seek listener starts playback, checks where it
	 * landed and schedules updatePosition. It returns early when Main reports the file missing.
	 */
	public void startPlay() {

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mediaPlayer) {
				if (!play_single) {

					// The listener clears itself so it seeks only once per registration; playback
					// stays muted until the seek is confirmed.
					mediaPlayer.setOnPreparedListener(null);
					mediaPlayer.setVolume(0, 0);
					mediaPlayer.seekTo(page_data[id_tanafos_page].s_sound);

				}
			}
		});
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer mediaPlayer) {
				if (!play_single) {
					mediaPlayer.start();
					int pos = mediaPlayer.getCurrentPosition();
					// Start offsets of 10 ms or less are accepted without checking the position,
					// and a seek that lands within 210 ms of the ayah start (the margin
					// updatePosition allows at its end) counts as landed.
					if (page_data[id_tanafos_page].s_sound > 10
							& Math.abs(pos - page_data[id_tanafos_page].s_sound) > 210) {
						// The seek did not land near the ayah start: reload the file and seek again
						player.stop();
						player.reset();
						try {
							player.setDataSource(getContext(),
									Uri.parse(file_play));
							player.prepare();
							// The seek listener is still registered here, so this second seek goes
							// through the same landing check.
							mediaPlayer.seekTo(page_data[id_tanafos_page].s_sound);

						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {
						// Unmute and schedule updatePosition 199 ms before e_sound, but never
						// sooner than 20 ms: with e_sound 65000 and a position of 60000 the check
						// runs after 4801 ms. The listener then clears itself.
						mediaPlayer.setVolume((float) 1.0, (float) 1.0);
						int delay = page_data[id_tanafos_page].e_sound
								- player.getCurrentPosition();
						delay -= 199;
						if (delay < 20) {
							delay = 20;
						}
						handler_player.postDelayed(updatePositionRunnable, delay);
						mediaPlayer.setOnSeekCompleteListener(null);
					}
				}
			}
		});

		// Reload when nothing is playing or the loaded file belongs to another soreh; | evaluates
		// both sides.
		if (!player.isPlaying() | last_play != page_data[id_tanafos_page].id_soreh) {
			file_play = ((Main) getContext()).sd_path
					+ lst_qari[qari]
					+ "/"
					+ Integer
							.toString(page_data[id_tanafos_page].id_soreh)
					+ ".mp3";

			handler_player.removeCallbacks(updatePositionRunnable);
			player.stop();
			player.reset();

			// After stop and reset the player is idle, and it stays idle when the file is missing.
			if (!((Main) getContext()).file_exist_download(file_play)) {
				return;
			}

			try {
				play_single = false;
				last_play = page_data[id_tanafos_page].id_soreh;
				player.setDataSource(getContext(), Uri.parse(file_play));
				player.prepare();
				// Playback continues in the listeners once prepare has finished.
				return;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Same file already playing: the player is stopped and prepared again only when the
		// position lies outside the entry's sound range; inside it nothing changes and the pending
		// updatePosition keeps running.
		if (!play_single) {
			if (page_data[id_tanafos_page].s_sound > player
					.getCurrentPosition()
					| page_data[id_tanafos_page].e_sound < player
							.getCurrentPosition()) {
				handler_player.removeCallbacks(updatePositionRunnable);
				try {
					player.stop();

					player.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Teardown: cancels every callback this view posts, flip steps included, then stops, resets
	 * and releases the player. A released MediaPlayer must not be used again.
	 */
	public void stop_play() {
		handler_player.removeCallbacks(updatePositionRunnable);
		play_300_ms_h.removeCallbacks(play_300_ms_run);
		msehat_line.removeCallbacks(updatesethat_line);
		mAnimationHandler.removeMessages(0);
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.reset();
			player.release();
		}
	}

	/**
	 * Runs near the end of the current entry. During a flip it retries every 300 ms. Otherwise,
	 * once the position is within 210 ms of e_sound, it cycles reciters through lst_qari_play,
	 * repeats the entry for looping, stops for single-ayeh or practice mode, or moves to the next
	 * entry; past the page's last entry it flips to the next page. It then reschedules itself 199
	 * ms before the new end.
	 */
	private void updatePosition() {
		handler_player.removeCallbacks(updatePositionRunnable);
		if (bFlipping) {
			handler_player.postDelayed(updatePositionRunnable, 300);
		} else {

			boolean ok_for_next = false;

			pos_voice = player.getCurrentPosition();
			if (page_data.length <= id_tanafos_page) {
				id_tanafos_page = 0;
			}
			if (id_tanafos_page < 0) {
				id_tanafos_page = 0;
			}
			// ok_for_next is true at the page's last entry or when the next entry starts another
			// ayeh, so reciter cycling only switches between whole ayehs.
			if (page_data.length <= id_tanafos_page + 1) {
				ok_for_next = true;
			}
			if (!ok_for_next) {
				if (page_data[id_tanafos_page].s_ayeh != page_data[id_tanafos_page + 1].s_ayeh) {
					ok_for_next = true;
				}
			}
			// Example: e_sound 30000 and position 29850 give 29850+210 > 30000, so the entry
			// counts as finished.
			if (pos_voice + 210 > page_data[id_tanafos_page].e_sound) {
				if (id_lst_qari_play > -1 & ok_for_next) {
					id_lst_qari_play++;
					player.pause();
					// After the last index in lst_qari_play it wraps to 0 and moves to the next
					// entry, so each ayeh goes through the listed reciters in turn before the
					// entry advances.
					if (id_lst_qari_play >= lst_qari_play.length) {
						id_lst_qari_play = 0;
						id_tanafos_page++;
					}
					qari = lst_qari_play[id_lst_qari_play];
					if (page_data.length <= id_tanafos_page) {
						cnt_loop = 1;
						plus_pg();
						next_page(0);
						((Main) getContext()).set_scrol(0);
					}
					((Main) getContext()).update_qari(qari, 0, true);
				} else {
					// Repeats: loop pauses, mutes and restarts the same entry through play_300_ms,
					// and this returns without rescheduling because startPlay schedules the next
					// check itself.
					if (cnt_loop < loop_1) {
						loop();
						return;
					} else if (singleAyah) {
						player.pause();
						((Main) getContext()).tamrin_simple();
						singleAyah = false;
						return;
					} else if (rec_a_p) {
						player.pause();
						((Main) getContext()).tamrin_simple();
						return;
					}
					id_tanafos_page++;
				}
				if (page_data.length > id_tanafos_page) {
					cnt_loop = 1;

					prepare_to_draw_ayeh();
					invalidate();
					((Main) getContext()).set_scrol(1);
				}
				// When the new entry starts another soreh than the one before it, no check is
				// rescheduled; the file only covers the old soreh, and onCompletion handles its
				// end.
				if (page_data.length > id_tanafos_page + 1 & id_tanafos_page > 0) {
					if (page_data[id_tanafos_page].id_soreh != page_data[id_tanafos_page - 1].id_soreh) {
						return;
					}
				}
			}

			// After a page turn the wait is 1000 ms, less the 199 below.
			int delay = 1000;
			if (page_data.length <= id_tanafos_page) {
				cnt_loop = 1;
				plus_pg();
				next_page(0);
				((Main) getContext()).set_scrol(0);
			} else {
				delay = page_data[id_tanafos_page].e_sound - pos_voice;
			}

			delay -= 199;
			if (delay < 20) {
				delay = 20;
			}
			// Reschedules only while the player is playing, so a pause ends the chain until
			// startPlay posts again.
			if (player.isPlaying()) {
				handler_player.postDelayed(updatePositionRunnable, delay);
			}
		}
	}

	/**
	 * Counts one repeat and restarts the current entry 300 ms later; the volume is zeroed before
	 * the pause, and the seek listener in startPlay turns it back up.
	 */
	public void loop() {
		player.setVolume(0, 0);
		cnt_loop++;
		player.pause();
		play_300_ms();
		
	}

	/**
	 * Stops and resets the player; unlike stop_play it keeps the player for reuse and leaves the
	 * other handlers running.
	 */
	public void stopPlay() {
		player.stop();
		player.reset();
		handler_player.removeCallbacks(updatePositionRunnable);
	}

	/**
	 * Single-file mode: advance one entry. When that passes the page's end, the flip starts and
	 * startPlay waits for onDraw through play_after_next_page, because page_data only changes
	 * after the flip.
	 */
	public void next_single_play() {
		id_tanafos_page++;
		if (page_data.length <= id_tanafos_page) {
			plus_pg();
			next_page(0);
			((Main) getContext()).set_scrol(0);
			play_after_next_page = true;
		} else {
			prepare_to_draw_ayeh();
			invalidate();
			((Main) getContext()).set_scrol(1);
			startPlay();
		}
	}

	/**
	 * Setup shared by both constructors. mCurlSpeed is recomputed in onFirstDrawEvent, and
	 * mUpdateRate stays 1000 ms unless the attribute constructor sets 55.
	 */
	private final void init(Context context) {
		player = new MediaPlayer();
		player.setOnCompletionListener(onCompletion);
		player.setOnErrorListener(onError);
		setPadding(3, 3, 3, 3);
		setFocusable(true);
		setFocusableInTouchMode(true);
		mFinger = new Vector2D(0, 0);
		mMovement = new Vector2D(0, 0);
		mOldMovement = new Vector2D(0, 0);
		mAnimationHandler = new FlipAnimationHandler();
		mCurlEdgePaint = new Paint();
		mCurlEdgePaint.setColor(Color.argb(225, 175, 175, 175));
		mCurlEdgePaint.setAntiAlias(true);
		mCurlEdgePaint.setStyle(Paint.Style.FILL);
		mCurlSpeed = 100;
		mUpdateRate = 1000;
	}

	/**
	 * Redraws when the given id is the current page or page_back.
	 */
	public void reload_bak(int id) {
		if (id_page == id) {
			setViews(0, 1);
			invalidate();
		}
		if (page_back == id) {
			setViews(0, 1);
			invalidate();
		}
	}

	/**
	 * Starts playback when id matches the current entry's ID_NEW.
	 */
	public void download_next_mp3(int id) {
		if (page_data[id_tanafos_page].ID_NEW == id) {
			startPlay();
		}
	}

	/**
	 * Draws the score bar for percentage p at the left edge, Main.dis_hight pixels tall from
	 * pos_scrol: twenty ticks every 5 percent with labels on every fifth, a fill of height p
	 * percent and a chevron near the bottom. It sets sehat_show so a tap on the bar replays the
	 * recording.
	 */
	public void draw_sehat(Canvas canvas, int p) {
		float x1 = 0;
		float x2 = getWidth() / 20;

		Paint myPaint = new Paint();
		int sh = ((Main) this.getContext()).dis_hight;
		int hight = (int) ((float) sh * p / (float) 100);

		// bar colour goes from red (0%) through yellow (50%) to green (100%)
		int red;
		int green;
		// Example: p 70 gives red 255-20*5 = 155 and green 255; p 30 gives red 255 and green 150.
		if (p > 50) {
			green = 255;
			red = 255 - (p - 50) * 5;
		} else {
			red = 255;
			green = p * 5;
		}

		float tick_step = sh / (float) 20;
		myPaint.setTextSize(tick_step / (float) 1.5);
		myPaint.setAntiAlias(true);
		Rect bounds = new Rect();
		String text = "100";
		myPaint.getTextBounds(text, 0, text.length(), bounds);

		myPaint.setShadowLayer(1, -1, 1, Color.argb(0x80, 0, 0, 0));
		// Tick i stands for 100-5i percent and uses the same colour ramp; ticks at multiples of 5
		// are twice as long and labelled, and the top label reads 99% rather than 100%.
		for (int i = 0; i < 20; i++) {

			int x = 100 - (i * 5);
			int tick_green;
			int tick_red;
			if (x > 50) {
				tick_green = 255;
				tick_red = 255 - (x - 50) * 5;
			} else {
				tick_red = 255;
				tick_green = x * 5;
			}

			myPaint.setColor(Color.argb(255, tick_red, tick_green, 0));
			float x4;
			if (i % 5 == 0) {
				x4 = x2;
			} else {
				x4 = x2 / (float) 2.0;
			}
			canvas.drawLine(x2, i * tick_step + pos_scrol, x2 + x4, i * tick_step + pos_scrol, myPaint);
			if (i % 5 == 0) {
				int top = 100;
				if (i == 0) {
					top = 99;
				}
				canvas.drawText(String.valueOf(top - (i * 5)) + "%", x2,
						pos_scrol + i * tick_step + tick_step / (float) 1.2, myPaint);
			}
		}

		myPaint.setShadowLayer(10, -5, 5, Color.argb(0x80, 0, 0, 0));
		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setColor(Color.argb(64, 255, 255, 255));
		canvas.drawRect(x1, pos_scrol, x2, pos_scrol + sh, myPaint);

		myPaint.setShadowLayer(0, 0, 0, 0);

		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setColor(Color.argb(255, red, green, 0));
		// The fill rises from the bottom: p 40 on a 1000-pixel bar covers the lowest 400 pixels.
		canvas.drawRect(x1 + 2, pos_scrol + sh - hight, x2 - 1, pos_scrol + sh, myPaint);

		myPaint.setColor(Color.BLACK);
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeWidth(2);
		Path path = new Path();
		// Chevron near the bottom: from the left, to the right half a bar-width up, and back to
		// the left.
		int arrow_y = pos_scrol + sh - 10;
		int val = (int) (x2 / 2.0f);
		path.moveTo(x1 + 3, arrow_y);
		path.lineTo(x2 - 3, arrow_y - val);
		path.lineTo(x1 + 3, arrow_y - val * 2);
		canvas.drawPath(path, myPaint);
		sehat_show = true;
	}

	
	/**
	 * Builds bak_bak_page, the half-size image of page id_load drawn under the curl: the
	 * background, then the page image taken from sys/<c_pa>pages_<size>.FWI into page.led, then
	 * header ornaments and labels at half scale. Without the packed file it asks Main to load the
	 * page online or queue a download, and bak_bak_page stays the background.
	 */
	private void save_page_pic_bak_bak(int id_load)
	{
		bak_bak_page = back_tazhib;
		last_load_bak_bak = id_load;
		
		// Before layout the width is 0 and nothing can be sized, so bak_bak_page stays the
		// background.
		if ( getWidth() < 10 ) return;
		// Image size class by view width: under 270 is 1, under 475 is 2, under 850 is 3,
		// otherwise 4; a 720-pixel view reads pages_3.
		int cod_size_page = 4;
		if ( getWidth() < 270 ) cod_size_page = 1;
		else if ( getWidth() < 475 ) cod_size_page = 2;
		else if ( getWidth() < 850 ) cod_size_page = 3;
		String file_name = ((Main) getContext()).c_pa + "pages_" + String.valueOf(cod_size_page) + ".FWI";
		
		file_name = ((Main) getContext()).sd_path + "sys/" + file_name;
		File f = new File( file_name );
		if ( f.exists() )
		{
			// Main extracts entry id_load-1 (0-based) of the pack into page.led, which is decoded
			// and deleted right after.
			if ( ((Main) getContext()).load_file_single_file( file_name , ((Main) getContext()).sd_path + "page.led" , id_load - 1 ) )
			{
				if ( getWidth() < 50 || getHeight() < 50 ) return;
				try
				{
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					Bitmap bitmapOrg = BitmapFactory.decodeFile( ((Main) getContext()).sd_path + "page.led" , opts);
					new File( ((Main) getContext()).sd_path + "page.led" ).delete();
					
					// Half-size RGB_565 target; background and page image are both stretched to
					// fill it.
					bak_bak_page = Bitmap.createBitmap ( getWidth()/2, getHeight()/2, Bitmap.Config.RGB_565 );
					Canvas mCanvas = new Canvas( bak_bak_page );
					Rect src = new Rect();
					src.top = 0;
					src.left = 0;
					src.bottom = back_tazhib.getHeight();
					src.right = back_tazhib.getWidth();
					Rect des = new Rect();
					des.top = 0;
					des.left = 0;
					des.bottom = bak_bak_page.getHeight();
					des.right = bak_bak_page.getWidth();
					mCanvas.drawBitmap( back_tazhib, src, des, null );
					
					src.top = 0;
					src.left = 0;
					src.bottom = bitmapOrg.getHeight();
					src.right = bitmapOrg.getWidth();
					mCanvas.drawBitmap( bitmapOrg, src, des, null );
					bitmapOrg.recycle();
					
					
					// Paired tables: entry i gives a page and a 1-based line where a header
					// ornament is drawn with the label character i+65. The cn_ tables replace them
					// when Main.c_pa is not empty; save_page_pic draws the same headers at full
					// size, so the two sets of tables go together.
					short n_page_head[] = new short[114];
					n_page_head[0] = 1;
					n_page_head[1] = 2;
					n_page_head[2] = 50;
					n_page_head[3] = 76;
					n_page_head[4] = 106;
					n_page_head[5] = 128;
					n_page_head[6] = 151;
					n_page_head[7] = 177;
					n_page_head[8] = 187;
					n_page_head[9] = 207;
					n_page_head[10] = 221;
					n_page_head[11] = 235;
					n_page_head[12] = 249;
					n_page_head[13] = 255;
					n_page_head[14] = 262;
					n_page_head[15] = 267;
					n_page_head[16] = 282;
					n_page_head[17] = 293;
					n_page_head[18] = 305;
					n_page_head[19] = 312;
					n_page_head[20] = 322;
					n_page_head[21] = 331;
					n_page_head[22] = 341;
					n_page_head[23] = 349;
					n_page_head[24] = 359;
					n_page_head[25] = 366;
					n_page_head[26] = 376;
					n_page_head[27] = 385;
					n_page_head[28] = 396;
					n_page_head[29] = 404;
					n_page_head[30] = 411;
					n_page_head[31] = 414;
					n_page_head[32] = 417;
					n_page_head[33] = 428;
					n_page_head[34] = 434;
					n_page_head[35] = 440;
					n_page_head[36] = 445;
					n_page_head[37] = 452;
					n_page_head[38] = 458;
					n_page_head[39] = 467;
					n_page_head[40] = 477;
					n_page_head[41] = 483;
					n_page_head[42] = 489;
					n_page_head[43] = 496;
					n_page_head[44] = 498;
					n_page_head[45] = 502;
					n_page_head[46] = 506;
					n_page_head[47] = 511;
					n_page_head[48] = 515;
					n_page_head[49] = 518;
					n_page_head[50] = 520;
					n_page_head[51] = 523;
					n_page_head[52] = 525;
					n_page_head[53] = 528;
					n_page_head[54] = 531;
					n_page_head[55] = 534;
					n_page_head[56] = 537;
					n_page_head[57] = 542;
					n_page_head[58] = 545;
					n_page_head[59] = 548;
					n_page_head[60] = 551;
					n_page_head[61] = 553;
					n_page_head[62] = 554;
					n_page_head[63] = 555;
					n_page_head[64] = 557;
					n_page_head[65] = 560;
					n_page_head[66] = 562;
					n_page_head[67] = 564;
					n_page_head[68] = 566;
					n_page_head[69] = 568;
					n_page_head[70] = 570;
					n_page_head[71] = 572;
					n_page_head[72] = 574;
					n_page_head[73] = 575;
					n_page_head[74] = 577;
					n_page_head[75] = 578;
					n_page_head[76] = 580;
					n_page_head[77] = 582;
					n_page_head[78] = 583;
					n_page_head[79] = 584;
					n_page_head[80] = 586;
					n_page_head[81] = 587;
					n_page_head[82] = 587;
					n_page_head[83] = 589;
					n_page_head[84] = 590;
					n_page_head[85] = 591;
					n_page_head[86] = 591;
					n_page_head[87] = 592;
					n_page_head[88] = 593;
					n_page_head[89] = 594;
					n_page_head[90] = 595;
					n_page_head[91] = 595;
					n_page_head[92] = 596;
					n_page_head[93] = 596;
					n_page_head[94] = 597;
					n_page_head[95] = 597;
					n_page_head[96] = 598;
					n_page_head[97] = 598;
					n_page_head[98] = 599;
					n_page_head[99] = 599;
					n_page_head[100] = 600;
					n_page_head[101] = 600;
					n_page_head[102] = 601;
					n_page_head[103] = 601;
					n_page_head[104] = 601;
					n_page_head[105] = 602;
					n_page_head[106] = 602;
					n_page_head[107] = 602;
					n_page_head[108] = 603;
					n_page_head[109] = 603;
					n_page_head[110] = 603;
					n_page_head[111] = 604;
					n_page_head[112] = 604;
					n_page_head[113] = 604;
					byte n_line_head[] = new byte[114];
					n_line_head[0] = 4;
					n_line_head[1] = 4;
					n_line_head[2] = 1;
					n_line_head[3] = 15;
					n_line_head[4] = 6;
					n_line_head[5] = 1;
					n_line_head[6] = 1;
					n_line_head[7] = 1;
					n_line_head[8] = 1;
					n_line_head[9] = 15;
					n_line_head[10] = 7;
					n_line_head[11] = 9;
					n_line_head[12] = 1;
					n_line_head[13] = 3;
					n_line_head[14] = 1;
					n_line_head[15] = 7;
					n_line_head[16] = 1;
					n_line_head[17] = 10;
					n_line_head[18] = 1;
					n_line_head[19] = 5;
					n_line_head[20] = 1;
					n_line_head[21] = 15;
					n_line_head[22] = 15;
					n_line_head[23] = 15;
					n_line_head[24] = 11;
					n_line_head[25] = 15;
					n_line_head[26] = 15;
					n_line_head[27] = 8;
					n_line_head[28] = 8;
					n_line_head[29] = 10;
					n_line_head[30] = 1;
					n_line_head[31] = 15;
					n_line_head[32] = 15;
					n_line_head[33] = 1;
					n_line_head[34] = 8;
					n_line_head[35] = 4;
					n_line_head[36] = 15;
					n_line_head[37] = 15;
					n_line_head[38] = 4;
					n_line_head[39] = 3;
					n_line_head[40] = 1;
					n_line_head[41] = 1;
					n_line_head[42] = 5;
					n_line_head[43] = 1;
					n_line_head[44] = 15;
					n_line_head[45] = 7;
					n_line_head[46] = 15;
					n_line_head[47] = 1;
					n_line_head[48] = 7;
					n_line_head[49] = 1;
					n_line_head[50] = 12;
					n_line_head[51] = 8;
					n_line_head[52] = 15;
					n_line_head[53] = 10;
					n_line_head[54] = 5;
					n_line_head[55] = 7;
					n_line_head[56] = 11;
					n_line_head[57] = 1;
					n_line_head[58] = 7;
					n_line_head[59] = 15;
					n_line_head[60] = 7;
					n_line_head[61] = 1;
					n_line_head[62] = 7;
					n_line_head[63] = 15;
					n_line_head[64] = 15;
					n_line_head[65] = 1;
					n_line_head[66] = 1;
					n_line_head[67] = 6;
					n_line_head[68] = 10;
					n_line_head[69] = 9;
					n_line_head[70] = 5;
					n_line_head[71] = 1;
					n_line_head[72] = 1;
					n_line_head[73] = 8;
					n_line_head[74] = 6;
					n_line_head[75] = 10;
					n_line_head[76] = 7;
					n_line_head[77] = 1;
					n_line_head[78] = 8;
					n_line_head[79] = 15;
					n_line_head[80] = 2;
					n_line_head[81] = 1;
					n_line_head[82] = 12;
					n_line_head[83] = 3;
					n_line_head[84] = 2;
					n_line_head[85] = 1;
					n_line_head[86] = 10;
					n_line_head[87] = 5;
					n_line_head[88] = 3;
					n_line_head[89] = 6;
					n_line_head[90] = 2;
					n_line_head[91] = 11;
					n_line_head[92] = 6;
					n_line_head[93] = 13;
					n_line_head[94] = 3;
					n_line_head[95] = 9;
					n_line_head[96] = 4;
					n_line_head[97] = 9;
					n_line_head[98] = 6;
					n_line_head[99] = 12;
					n_line_head[100] = 4;
					n_line_head[101] = 11;
					n_line_head[102] = 1;
					n_line_head[103] = 5;
					n_line_head[104] = 11;
					n_line_head[105] = 1;
					n_line_head[106] = 6;
					n_line_head[107] = 12;
					n_line_head[108] = 1;
					n_line_head[109] = 6;
					n_line_head[110] = 11;
					n_line_head[111] = 1;
					n_line_head[112] = 5;
					n_line_head[113] = 10;
					
					
					short cn_page_head[] = new short[114];
					cn_page_head[0] = 1;
					cn_page_head[1] = 2;
					cn_page_head[2] = 50;
					cn_page_head[3] = 76;
					cn_page_head[4] = 106;
					cn_page_head[5] = 128;
					cn_page_head[6] = 151;
					cn_page_head[7] = 177;
					cn_page_head[8] = 187;
					cn_page_head[9] = 207;
					cn_page_head[10] = 221;
					cn_page_head[11] = 235;
					cn_page_head[12] = 249;
					cn_page_head[13] = 255;
					cn_page_head[14] = 262;
					cn_page_head[15] = 267;
					cn_page_head[16] = 282;
					cn_page_head[17] = 293;
					cn_page_head[18] = 305;
					cn_page_head[19] = 312;
					cn_page_head[20] = 322;
					cn_page_head[21] = 331;
					cn_page_head[22] = 341;
					cn_page_head[23] = 349;
					cn_page_head[24] = 359;
					cn_page_head[25] = 366;
					cn_page_head[26] = 376;
					cn_page_head[27] = 385;
					cn_page_head[28] = 396;
					cn_page_head[29] = 404;
					cn_page_head[30] = 411;
					cn_page_head[31] = 414;
					cn_page_head[32] = 417;
					cn_page_head[33] = 428;
					cn_page_head[34] = 434;
					cn_page_head[35] = 440;
					cn_page_head[36] = 445;
					cn_page_head[37] = 452;
					cn_page_head[38] = 458;
					cn_page_head[39] = 467;
					cn_page_head[40] = 477;
					cn_page_head[41] = 483;
					cn_page_head[42] = 489;
					cn_page_head[43] = 496;
					cn_page_head[44] = 498;
					cn_page_head[45] = 502;
					cn_page_head[46] = 506;
					cn_page_head[47] = 511;
					cn_page_head[48] = 515;
					cn_page_head[49] = 518;
					cn_page_head[50] = 520;
					cn_page_head[51] = 523;
					cn_page_head[52] = 525;
					cn_page_head[53] = 528;
					cn_page_head[54] = 531;
					cn_page_head[55] = 534;
					cn_page_head[56] = 537;
					cn_page_head[57] = 542;
					cn_page_head[58] = 545;
					cn_page_head[59] = 548;
					cn_page_head[60] = 551;
					cn_page_head[61] = 553;
					cn_page_head[62] = 554;
					cn_page_head[63] = 555;
					cn_page_head[64] = 557;
					cn_page_head[65] = 560;
					cn_page_head[66] = 562;
					cn_page_head[67] = 564;
					cn_page_head[68] = 566;
					cn_page_head[69] = 568;
					cn_page_head[70] = 570;
					cn_page_head[71] = 572;
					cn_page_head[72] = 574;
					cn_page_head[73] = 575;
					cn_page_head[74] = 577;
					cn_page_head[75] = 578;
					cn_page_head[76] = 580;
					cn_page_head[77] = 582;
					cn_page_head[78] = 583;
					cn_page_head[79] = 584;
					cn_page_head[80] = 586;
					cn_page_head[81] = 586;
					cn_page_head[82] = 587;
					cn_page_head[83] = 589;
					cn_page_head[84] = 590;
					cn_page_head[85] = 590;
					cn_page_head[86] = 591;
					cn_page_head[87] = 592;
					cn_page_head[88] = 593;
					cn_page_head[89] = 594;
					cn_page_head[90] = 594;
					cn_page_head[91] = 595;
					cn_page_head[92] = 596;
					cn_page_head[93] = 596;
					cn_page_head[94] = 597;
					cn_page_head[95] = 597;
					cn_page_head[96] = 598;
					cn_page_head[97] = 598;
					cn_page_head[98] = 599;
					cn_page_head[99] = 599;
					cn_page_head[100] = 600;
					cn_page_head[101] = 600;
					cn_page_head[102] = 601;
					cn_page_head[103] = 601;
					cn_page_head[104] = 601;
					cn_page_head[105] = 602;
					cn_page_head[106] = 602;
					cn_page_head[107] = 602;
					cn_page_head[108] = 603;
					cn_page_head[109] = 603;
					cn_page_head[110] = 603;
					cn_page_head[111] = 604;
					cn_page_head[112] = 604;
					cn_page_head[113] = 604;
					byte cn_line_head[] = new byte[114];
					cn_line_head[0] = 4;
					cn_line_head[1] = 4;
					cn_line_head[2] = 1;
					cn_line_head[3] = 15;
					cn_line_head[4] = 6;
					cn_line_head[5] = 1;
					cn_line_head[6] = 1;
					cn_line_head[7] = 1;
					cn_line_head[8] = 1;
					cn_line_head[9] = 15;
					cn_line_head[10] = 7;
					cn_line_head[11] = 9;
					cn_line_head[12] = 1;
					cn_line_head[13] = 3;
					cn_line_head[14] = 1;
					cn_line_head[15] = 7;
					cn_line_head[16] = 1;
					cn_line_head[17] = 10;
					cn_line_head[18] = 1;
					cn_line_head[19] = 5;
					cn_line_head[20] = 1;
					cn_line_head[21] = 15;
					cn_line_head[22] = 15;
					cn_line_head[23] = 15;
					cn_line_head[24] = 11;
					cn_line_head[25] = 15;
					cn_line_head[26] = 15;
					cn_line_head[27] = 8;
					cn_line_head[28] = 8;
					cn_line_head[29] = 10;
					cn_line_head[30] = 1;
					cn_line_head[31] = 15;
					cn_line_head[32] = 15;
					cn_line_head[33] = 1;
					cn_line_head[34] = 8;
					cn_line_head[35] = 4;
					cn_line_head[36] = 15;
					cn_line_head[37] = 15;
					cn_line_head[38] = 4;
					cn_line_head[39] = 3;
					cn_line_head[40] = 1;
					cn_line_head[41] = 1;
					cn_line_head[42] = 5;
					cn_line_head[43] = 1;
					cn_line_head[44] = 15;
					cn_line_head[45] = 7;
					cn_line_head[46] = 15;
					cn_line_head[47] = 1;
					cn_line_head[48] = 7;
					cn_line_head[49] = 1;
					cn_line_head[50] = 12;
					cn_line_head[51] = 8;
					cn_line_head[52] = 15;
					cn_line_head[53] = 9;
					cn_line_head[54] = 5;
					cn_line_head[55] = 7;
					cn_line_head[56] = 11;
					cn_line_head[57] = 1;
					cn_line_head[58] = 7;
					cn_line_head[59] = 15;
					cn_line_head[60] = 7;
					cn_line_head[61] = 1;
					cn_line_head[62] = 7;
					cn_line_head[63] = 15;
					cn_line_head[64] = 15;
					cn_line_head[65] = 1;
					cn_line_head[66] = 1;
					cn_line_head[67] = 6;
					cn_line_head[68] = 9;
					cn_line_head[69] = 9;
					cn_line_head[70] = 5;
					cn_line_head[71] = 1;
					cn_line_head[72] = 1;
					cn_line_head[73] = 8;
					cn_line_head[74] = 6;
					cn_line_head[75] = 9;
					cn_line_head[76] = 7;
					cn_line_head[77] = 1;
					cn_line_head[78] = 8;
					cn_line_head[79] = 15;
					cn_line_head[80] = 1;
					cn_line_head[81] = 15;
					cn_line_head[82] = 11;
					cn_line_head[83] = 2;
					cn_line_head[84] = 1;
					cn_line_head[85] = 15;
					cn_line_head[86] = 8;
					cn_line_head[87] = 3;
					cn_line_head[88] = 1;
					cn_line_head[89] = 4;
					cn_line_head[90] = 15;
					cn_line_head[91] = 9;
					cn_line_head[92] = 4;
					cn_line_head[93] = 11;
					cn_line_head[94] = 1;
					cn_line_head[95] = 7;
					cn_line_head[96] = 1;
					cn_line_head[97] = 6;
					cn_line_head[98] = 3;
					cn_line_head[99] = 10;
					cn_line_head[100] = 2;
					cn_line_head[101] = 10;
					cn_line_head[102] = 1;
					cn_line_head[103] = 5;
					cn_line_head[104] = 11;
					cn_line_head[105] = 1;
					cn_line_head[106] = 6;
					cn_line_head[107] = 12;
					cn_line_head[108] = 1;
					cn_line_head[109] = 6;
					cn_line_head[110] = 11;
					cn_line_head[111] = 1;
					cn_line_head[112] = 5;
					cn_line_head[113] = 10;
					
					if ( ((Main) getContext()).c_pa.length() != 0 )
					{
						n_page_head = cn_page_head;
						n_line_head = cn_line_head;
					}
					
					Paint mPaint = new Paint ();
					// Each table entry for this page gets the ornament at its line, with position
					// and size halved for the half-size bitmap; the label is the character i+65,
					// with 173 replaced by 245, followed by '@' in Main.face.
					for( int i=0;i<114;i++ )
					{
						if( n_page_head[i] == id_load )
						{
							float st_x = (getWidth() - head_tazhib.getWidth())/2.0F;
							float st_y = (n_line_head[i]-1)*line_height;
							
							st_x /= 2;
							st_y /= 2;
							
							src.top = 0;
							src.left = 0;
							src.bottom = head_tazhib.getHeight();
							src.right = head_tazhib.getWidth();
							des.top = (int)st_y;
							des.left = (int)st_x;
							des.bottom = (int)((int)st_y + head_tazhib.getHeight()/2.0);
							des.right = (int)((int)st_x + head_tazhib.getWidth()/2.0);
							mCanvas.drawBitmap( head_tazhib, src, des, null );
							
							mPaint.setTypeface( ((Main) getContext()).face );
							mPaint.setTextSize( line_height/2.0F );
							
							int x = (i+65);
							if ( x == 173 ) x = 245;
							
							String label_text = String.valueOf((char)x) + String.valueOf('@');
							Rect dst  = new Rect();
							mPaint.getTextBounds( label_text , 0, label_text.length(), dst);
							mPaint.setAntiAlias( true );
							mCanvas.drawText( label_text, (float)(getWidth()/4.0 - mPaint.measureText(label_text)/2.0f), (float)( st_y + line_height/2.0 - dst.bottom), mPaint);
							
						}
					}
				}catch(Exception e){}
			}
		}
		else
		{
			// Without the packed file, Main.load_online fills page.led from its store and a
			// negative result queues a download of online/<c_pa>page_<size>/<id>.led from
			// site_path; either way no image is drawn in this call.
			String filename = ((Main) getContext()).sd_path + "page.led";
			int st = ((Main) getContext()).load_online( filename , "tab_" + ((Main) getContext()).c_pa + "page" , id_load, cod_size_page, "" );
			if ( st < 0 ) ((Main) getContext()).thr_dlr.add_2_download( ((Main) getContext()).site_path + "online/" + ((Main) getContext()).c_pa + "page_" + String.valueOf(cod_size_page) + "/" + String.valueOf(id_load) + ".led" ,  filename , "tab_" + ((Main) getContext()).c_pa + "page" , id_load, cod_size_page , 1 );
		}
	}
	
	// Loads the image of page id_load, draws it over the background together with
	// the header ornaments and labels, and builds a half-size mirrored copy.
	private void save_page_pic(int id_load){
		
		// Until an image is built, both fields point at the background so drawing always has a
		// bitmap.
		bak_page=back_tazhib;
		bak_invert=back_tazhib;

		if(this.getWidth()>=10)
		{		
			// Same width-based size class as in save_page_pic_bak_bak.
			int fa=4;
			if(this.getWidth()<270){fa=1;}
			else if (this.getWidth()<475){fa=2;}
			else if (this.getWidth()<850){fa=3;}		
			String file_name=((Main)getContext()).c_pa + "pages_"+String.valueOf(fa)+ ".FWI";
			
			
			file_name=((Main)getContext()).sd_path + "sys/" + file_name;
			
			int load_on_line_id=0;
			
			File f1 = new File(file_name);
			if(f1.exists()) {
				// When extraction fails the method returns with last_load_page unchanged, so the
				// next onDraw tries again.
				if(!((Main)getContext()).load_file_single_file(file_name, ((Main)getContext()).sd_path  + "page.led" ,id_load-1))
						{
							return;
						}
				last_load_page=id_load;
			}
			else{
				final String filename = ((Main)getContext()).sd_path  + "page.led";
				// Online path: a non-negative id means page.led was filled and decoding goes on; a
				// negative one queues the download and returns. last_load_page is not set on this
				// path, so every draw calls this method again.
				load_on_line_id =((Main)getContext()).load_online(filename, "tab_"+((Main)getContext()).c_pa+"page", (id_load),fa,"");
				if(load_on_line_id<0){
					((Main)getContext()).thr_dlr.add_2_download
					(((Main)getContext()).site_path+"online/"+((Main)getContext()).c_pa+"page" + "_" +String.valueOf(fa)	+ "/"+String.valueOf(id_load)+".led",
						filename, "tab_"+((Main)getContext()).c_pa+"page",id_load,fa,1);
					return;
				}
				
		}
		

	
		// Views under 50 pixels in either direction keep the background only.
		if (this.getWidth()<50 || this.getHeight()<50){
			return;
		}
		
		try{
		
		
		
		BitmapFactory.Options options=new BitmapFactory.Options();
	    options.inJustDecodeBounds = false;
		
		final Bitmap bitmapOrg =BitmapFactory.decodeFile(((Main)getContext()).sd_path  + "page.led", options);
		
		File f = new File(((Main)getContext()).sd_path  + "page.led");
		
		f.delete();
		
		    // Scales the decoded page image to exactly the view size, without keeping its aspect
		    // ratio.
		    int width = bitmapOrg.getWidth();
		    int height = bitmapOrg.getHeight();
		    float scaleWidth = ((float) this.getWidth()) / width;
		    float scaleHeight = ((float) this.getHeight()) / height;

		    Matrix matrix = new Matrix();
		    matrix.postScale(scaleWidth, scaleHeight);
		
    
		final Bitmap b1=Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
		// An image of the view's own size comes back as bitmapOrg itself, recycled below as b1.
		if (b1 != bitmapOrg)
			bitmapOrg.recycle();
		// Result: a new full-size RGB_565 bitmap with the background stretched to the view and the
		// page image drawn over it.
		bak_page =Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.RGB_565);
		final Canvas mCanvas = new Canvas(bak_page);

		Rect rec_Destinat=new Rect();
		Rect rec_Source=new Rect();
		
		
		rec_Source.top=0;
		rec_Source.left=0;
		rec_Source.bottom=back_tazhib.getHeight();
		rec_Source.right=back_tazhib.getWidth();
		rec_Destinat.top=0;
		rec_Destinat.left=0;
		rec_Destinat.bottom=bak_page.getHeight();
		rec_Destinat.right=bak_page.getWidth();
		
		mCanvas.drawBitmap(back_tazhib,rec_Source ,rec_Destinat,null);
	
		
		rec_Source.top=0;
		rec_Source.left=0;
		rec_Source.bottom=b1.getHeight();
		rec_Source.right=b1.getWidth();
		
	
		mCanvas.drawBitmap(b1,rec_Source ,rec_Destinat,null);
		
		b1.recycle();
		
		// Header tables as array literals, paired with the copies in save_page_pic_bak_bak so both
		// images show headers on the same lines.
		short[] n_page_head={1,2,50,76,106,128,151,177,187,207, 221,235,249,255,262,267, 282,293,305,312,322,331,341,349,359,366,
				376,385,396,404, 411,	414,  417,428,434,440,445,452,458,467,477,483,
				489,	496,  	498,  	502,  	506,511,  515,  	518,	520,523,525,528,531,534,537,
				542,545,548,	551,	553,554,555,557,560,562,564,566,568,570,572,574,575,577,578,580,582,583,584,586,587,587,
				589,590,591,591,592,593,594,595,595,596,596,597,597,598,598,599,599,600,600,601,601,601,602,602,602,603,603,603,604,604,604};
		
		byte[] n_line_head={4,4,1,15,6,1,1,1,1,15,7,9,1,3,1,7,
				1,10,1,5,1,15,15,15,11,15,15,8,8,10,1,15,
				15,1,8,4,15,15,4,3,1,1,5,1,15,7,15,1,7,1,
				12,8,15,10,5,7,11,1,7,15,7,1,7,15,15,1,1,6,
				10,9,5,1,1,8,6,10,7,1,8,15,2,1,12,3,2,1,10,5,3,
				6,2,11,6,13,3,9,4,9,6,12,4,11,1,5,11,1,6,12,1,6,11,1,5,10};

		
		
		short[] cn_page_head={1,2,50,76,106,128,151,177,187,207, 221,235,249,255,262,267, 282,293,305,312,322,331,341,349,359,366,
				376,385,396,404, 411,	414,  417,428,434,440,445,452,458,467,477,483,
				489,	496,  	498,  	502, 506,511,  515,  	518,	520,523,525,528,531,534,537,
				542,545,548,	551,	553,554,555,557,560,562,564,566,568,570,572,574,575,577,578,580,582,583,584,586,586,587,
				589,590,590,591,592,593,594,594,595,596,596,597,597,598,598,599,599,600,600,601,601,601,602,602,602,603,603,603,604,604,604};
		
		byte[] cn_line_head={4,4,1,15,6,1,1,1,1,15,7,9,1,3,1,7,
				1,10,1,5,1,15,15,15,11,15,15,8,8,10,1,15,
				15,1,8,4,15,15,4,3,1,1,5,1,15,7,15,1,7,1,
				12,8,15,9,5,7,11,1,7,15,7,1,7,15,15,1,1,6,
				9,9,5,1,1,8,6,9,7,1,8,15,1,		15,11,2,1,	15,8,3,1,4,15,9,4,		
				11,1,7,1,6,3,10,2,10,1,5,11,1,6,12,1,6,11,1,5,10};

		
		
		
		// A non-empty c_pa swaps in the alternate tables, as in save_page_pic_bak_bak.
		if(((Main)getContext()).c_pa.length()!=0)
		{
			n_page_head=cn_page_head;
			n_line_head=cn_line_head;
		}
		Paint mPaint=new Paint();

		// For each header on this page the ornament is centred horizontally at its line, and the
		// label is centred on the view at a text size of one line.
		for(int i=0;i<114;i++){
			if(n_page_head[i]==id_load){
				float st_x=(this.getWidth()-head_tazhib.getWidth())/2.0F;
				float st_y=(n_line_head[i]-1)*line_height;
				
				mCanvas.drawBitmap(head_tazhib,st_x,st_y,null);
				mPaint.setTypeface(((Main)getContext()).face);
				mPaint.setTextSize(line_height);
				
				String txt;
				int x=i+65;
				if(x==173){
					x=205+40;
				}
				txt=String.valueOf((char)x)+ String.valueOf('@');

				Rect rect = new Rect();
				mPaint.getTextBounds(txt, 0, txt.length(), rect);
				mPaint.setAntiAlias(true);
				// The baseline is the line's bottom less rect.bottom, the text's depth below its
				// baseline.
				mCanvas.drawText(txt, this.getWidth()/2-(mPaint.measureText(txt)/2),st_y + (line_height-rect.bottom )   ,mPaint);
			}
		}
		
		
		
		// bak_invert is a half-size copy flipped left to right, used for the back of the curling
		// page in draw_back_page.
		bak_invert =	Bitmap.createBitmap(bak_page.getWidth()/2, bak_page.getHeight() / 2, Bitmap.Config.RGB_565);
		Canvas canvas_b2 = new Canvas(bak_invert);
		
		 rec_Source=new Rect();
		 rec_Destinat=new Rect();
		
		rec_Source.top=0;
		rec_Source.left=0;
		rec_Source.bottom=bak_page.getHeight();
		rec_Source.right=bak_page.getWidth();
		 rec_Destinat.top=0;
		 rec_Destinat.left=0;
		 rec_Destinat.bottom=bak_invert.getHeight();
		 rec_Destinat.right=bak_invert.getWidth();
		canvas_b2.drawBitmap(bak_page,rec_Source ,rec_Destinat,null);
		
		 Matrix matrix1 = new Matrix();
		 matrix1.preScale(-1, 1);
		// preScale(-1, 1) mirrors horizontally, and createBitmap with that matrix returns the
		// mirrored image starting at 0,0.
		bak_invert=Bitmap.createBitmap(bak_invert, 0, 0, bak_invert.getWidth(), bak_invert.getHeight(), matrix1, true);
		
		
		}catch(Exception e){
			// On any failure while building the image, the entry loaded through Main's online
			// store is deleted.
			if(load_on_line_id>0){((Main)getContext()).del_on_line("tab_"+((Main)getContext()).c_pa+"page" , load_on_line_id);
			}
		}
	}
	}

	/**
	 * Loads no image itself: it wraps id_page within 1 to 604, sets the neighbours, and for mod 2
	 * or 3 makes the previous or next page the flip target. id_page 604 gives page_jelo 1, and
	 * id_page 1 gives page_aghab 604.
	 */
	public void load_page_pic(int mod) {
		if (id_page < 1)
			id_page = 604;
		if (id_page > 604)
			id_page = 1;
		page_jelo = id_page + 1;
		if (page_jelo > 604)
			page_jelo = 1;
		page_aghab = id_page - 1;
		if (page_aghab < 1)
			page_aghab = 604;
		if (mod == 2)
			id_bak_bak_go = page_aghab;
		if (mod == 3)
			id_bak_bak_go = page_jelo;
	}

	/**
	 * Handles, in order: two-finger moves (Main.menu_rotate), an ACTION_UP after a word popup, a
	 * tap on the score bar (plays user.wav), the delayed word lookup on press, a tap on an entry
	 * (select it, or show the menu for the current one), and drags that either scroll or curl the
	 * page. While a flip runs, touches still reach the lookup and tap checks but do not move the
	 * curl.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x_pos_n = event.getX();
		y_pos_n = event.getY();

		final int action = event.getAction();
		final int actionCode = action & MotionEvent.ACTION_MASK;
		// Build.VERSION.SDK is the string form of the API level; the pointer count is read through
		// WrapNew only on Eclair or later.
		boolean MultiTouchSupported = Integer
				.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.ECLAIR;
		int nPointer = 1;
		if (MultiTouchSupported) {
			nPointer = WrapNew.getPointerCount(event);
		}

		if (nPointer > 1 & actionCode == MotionEvent.ACTION_MOVE) {

			((Main) getContext()).menu_rotate();
			return false;

		}

		if (actionCode == MotionEvent.ACTION_UP) {
			word = "";
			if (go_trs) {
				go_trs = false;
				return false;
			}
		}
		// A release in the left tenth while the bar is visible replays sd_path/user.wav; last_play
		// -20 makes startPlay load the recitation again afterwards.
		if (event.getX() < getWidth() / 10 & sehat_show & actionCode == MotionEvent.ACTION_UP) {
			try {
				handler_player.removeCallbacks(updatePositionRunnable);
				player.reset();
				player.setDataSource(((Main) getContext()).sd_path + "user.wav");
				player.prepare();
				player.start();
				last_play = -20;
				return true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (actionCode == MotionEvent.ACTION_DOWN) {
			((Main) getContext()).get_scrol();

			// map the touch onto a 15-line by 700-unit grid for the word lookup
			yfnd = (int) ((15.0f * event.getY()) / getHeight());
			yfnd++;
			xfnd = (int) ((event.getX() * 700.0f) / getWidth());

			x_pos_t = x_pos_n;
			y_pos_t = y_pos_n;
			word = "st_fnd";
			// ACTION_UP empties word, so the lookup in pstart_db only proceeds if the press is
			// still held 300 ms later and has stayed within range.
			start_tr.postDelayed(pstart_tr, 300);

		}
		if (!bBlockTouchInput) {
			mFinger.x = event.getX();
			mFinger.y = event.getY();
			int width = getWidth();
			int height = getHeight();

			// A tap is a release within 10 pixels of the press with no curl drag; it selects the
			// entry under the finger, and tapping the current entry shows Main's menu instead.
			if (Math.abs(mFinger.x - st_x) < 10 & Math.abs(mFinger.y - st_y) < 10
					& (event.getAction() == MotionEvent.ACTION_UP)
					& (!bUserMoves)) {

				x_pos = mFinger.x;
				y_pos = mFinger.y;

				int p_clik = find_id((int) x_pos, (int) y_pos);
				if (p_clik == -1)
					return false;

				if (p_clik == id_tanafos_page) {
					invalidate();
					((Main) getContext()).show_menu();
					return false;
				}
				// Choosing another entry stops playback and resets the repeat count; playback
				// resumes only when startPlay is called again.
				id_tanafos_page = p_clik;
				id_soreh_play = page_data[id_tanafos_page].id_soreh;
				handler_player.removeCallbacks(updatePositionRunnable);
				if (player.isPlaying()) {
					player.stop();
				}
				cnt_loop = 1;
				prepare_to_draw_ayeh();
				invalidate();
				((Main) getContext()).set_scrol(1);
				return false;
			}

			switch (event.getAction()) {
			// Records the press and chooses the corner: the upper half sets TOP, and the right
			// half starts with bFlipRight.
			case MotionEvent.ACTION_DOWN: {
				can_select = true;
				st_x = mFinger.x;
				st_y = mFinger.y;
				show_page_ing = false;
				Starting = true;
				if (mFinger.y < (height / 2))
					TOP = true;
				else
					TOP = false;
				mOldMovement.x = mFinger.x;
				mOldMovement.y = mFinger.y;
				if (mOldMovement.x > (width >> 1)) {
					mMovement.x = 1.0f;
					mMovement.y = 1.0f;
					start_show = false;
					bFlipRight = true;
				}
				else {
					bFlipRight = false;
					start_show = true;
					mMovement.x = 1.0f;
					mMovement.y = 1.0f;
					mMovement.y = 1.0f;
				}
			}
				break;
			case MotionEvent.ACTION_MOVE:
				if (can_select) {
					// The threshold is (width+height)/100 pixels, 20 on a 720x1280 view.
					// Horizontal motion past it starts a curl and vertical motion a scroll; the
					// first axis to pass decides, and can_select stops deciding again.
					if (Math.abs(mFinger.x - st_x) > (width + height) / 100) {
						show_page_ing = true;
						is_scrol = false;
						can_select = false;
					} else if (Math.abs(mFinger.y - st_y) > (width + height) / 100) {
						show_page_ing = false;
						is_scrol = true;
						can_select = false;
					}

				}
				if (is_scrol) {
					((Main) getContext()).get_scrol();
					// Scrolls by the vertical distance from mOldMovement: moving down subtracts it
					// from pos_scrol, moving up adds it, and Main.set_scrol receives the negated
					// value.
					int new_scrol = (int) (pos_scrol + Math.abs(mFinger.y
							- mOldMovement.y));
					if (mFinger.y > mOldMovement.y)
						new_scrol = (int) (pos_scrol - Math.abs(mFinger.y
								- mOldMovement.y));
					((Main) getContext()).set_scrol(new_scrol * -1);
					if (Math.abs(mFinger.y - mOldMovement.y) > getWidth() / 20) {
						word = "";
					}
				}
				if (show_page_ing) {
					if (is_scrol) {
						return true;
					}
					// The first curling move fixes the direction: a leftward drag sets Go_right
					// and targets page_aghab, a rightward one targets page_jelo.
					if (Starting) {
						Starting = false;
						if (mFinger.x < mOldMovement.x) {
							Go_right = true;
							load_page_pic(2);
						} else {
							Go_right = false;
							load_page_pic(3);
						}
					}

					bUserMoves = true;

					fix_pic = false;

					// mMovement is the fold corner's offset from the grabbed corner. x grows as
					// the finger moves toward the far edge: leftward when Go_right, rightward
					// otherwise. y grows as the finger moves down for a top corner and up for a
					// bottom one.
					if (TOP)
					{
						if (Go_right) {
							mMovement.x -= mFinger.x - mOldMovement.x;
						} else {
							mMovement.x -= mOldMovement.x - mFinger.x;
						}
						mMovement.y -= (mOldMovement.y - mFinger.y);
					} else {

						if (Go_right) {
							mMovement.x -= mFinger.x - mOldMovement.x;
						} else {
							mMovement.x -= mOldMovement.x - mFinger.x;
						}
						mMovement.y -= mFinger.y - mOldMovement.y;
					}
					// CapMovement keeps the offset within mFlipRadius of mOrigin and caps y at
					// mFlipRadius/1.75; the floors of 1 keep doDynamicCurl away from zero
					// displacements.
					mMovement = CapMovement(mMovement, true);
					if (mMovement.y <= 1.0f) {
						mMovement.y = 1.0f;
					}

					if (mMovement.x <= 1.0f) {
						mMovement.x = 1.0f;

					}
					// bFlipRight records the latest movement direction; on release
					// FlipAnimationStep compares it with Go_right to finish or cancel the turn.
					if (mFinger.x < mOldMovement.x) {
						bFlipRight = true;
					} else {
						bFlipRight = false;
					}
					mOldMovement.x = mFinger.x;
					mOldMovement.y = mFinger.y;
					if (start_show)
						start_show = false;
					doDynamicCurl();
					invalidate();

				}
				break;
			case MotionEvent.ACTION_UP:
				// Release hands over to the animation: FlipAnimationStep runs now and then every
				// mUpdateRate ms.
				if (show_page_ing) {
					fix_pic = false;
					if (start_show)
						start_show = false;
					bUserMoves = false;
					bFlipping = true;
					FlipAnimationStep();
					can_select = true;
				}
				break;
			default:
			}
		}
		return true;
	}

	/**
	 * Pauses and calls startPlay 300 ms later through play_300_ms_r; loop, sethat_line and
	 * ResetClipEdge restart playback this way.
	 */
	public void play_300_ms() {
		player.pause();
		play_300_ms_h.postDelayed(play_300_ms_run, 300);
	}

	private void play_300_ms_r() {
		play_300_ms_h.removeCallbacks(play_300_ms_run);
		startPlay();
	}

	/**
	 * Delayed half of the word lookup. The range is 20 pixels, or a twentieth of the width if that
	 * is smaller; if the finger moved farther, the lookup is dropped. Otherwise Main.get_word_tap
	 * returns the word at (id_page, xfnd, yfnd); a hit sets go_trs so the coming ACTION_UP is
	 * swallowed, redraws the highlight and schedules pstartg.
	 */
	private void pstart_db() {
		start_tr.removeCallbacks(pstart_tr);
		if (word.length() >= 1) {
			int range = 20;
			if (range > getWidth() / 20)
				range = getWidth() / 20;
			if ((Math.abs(x_pos_t - x_pos_n) > range)
					| (Math.abs(y_pos_t - y_pos_n) > range)) {
				word = "";
				return;
			}

			word = ((Main) getContext()).get_word_tap(id_page, xfnd, yfnd);
			if (word.length() >= 1) {
				trs_word = "";
				go_trs = true;
				invalidate();
				start_trg.postDelayed(pstart_trg, 10);
			}

		}
	}

	/**
	 * Gets trs_word for word from Main.trs_google on the UI thread and redraws; onDraw shows it
	 * once and then empties trs_word.
	 */
	private void pstartg() {
		start_trg.removeCallbacks(pstart_trg);
		go_trs = true;
		trs_word = ((Main) getContext()).trs_google(word);
		invalidate();
	}

	/**
	 * Limits the fold offset to a disc of radius mFlipRadius around mOrigin. With bMaintainMoveDir
	 * the point is pulled back along its direction from mOrigin; otherwise x is clamped to the
	 * disc and y becomes the disc height at that x, sqrt(r*r - dx*dx) written as sin(acos). y is
	 * then capped at mFlipRadius/1.75, which is 400 for a radius of 700. The else branch changes
	 * and returns the object it was given.
	 */
	private Vector2D CapMovement(Vector2D pointMovement,
			boolean bMaintainMoveDir) {
		if (Math.sqrt(Math.pow((mOrigin.x - pointMovement.x), 2.0)
				+ Math.pow(((mOrigin.y) - pointMovement.y), 2.0)) > mFlipRadius) {
			if (bMaintainMoveDir) {
				pointMovement = mOrigin.sum((pointMovement.sub(mOrigin))
						.normalize().mult(mFlipRadius));
			} else {
				if (pointMovement.x > (mOrigin.x + mFlipRadius)) {
					pointMovement.x = mOrigin.x + mFlipRadius;
				} else if (pointMovement.x < (mOrigin.x - mFlipRadius)) {
					pointMovement.x = mOrigin.x - mFlipRadius;
				}

				pointMovement.y = (float) (Math.sin(Math
						.acos(Math.abs(pointMovement.x - mOrigin.x)
								/ mFlipRadius)) * mFlipRadius);
			}
		}

		if (pointMovement.y > mFlipRadius / 1.75) {
			pointMovement.y = mFlipRadius / 1.75f;
		}
		return pointMovement;
	}

	/**
	 * Score animation step, called from every onDraw. While sehater is not -1 it reposts itself
	 * every 10 ms and adds one when more than 50 ms have passed since the last frame. Reaching
	 * sehat ends it: in practice mode it advances an entry only when sehat is above 70 and
	 * restarts playback after 300 ms, otherwise it calls play_tashvig.
	 */
	public void sethat_line() {
		msehat_line.removeCallbacks(updatesethat_line);
		if (sehater != -1) {
			if (System.currentTimeMillis() - lst_time > 50) {
				sehater++;
				if (sehater >= sehat) {
					sehater = -1;
					if (rec_a_p) {
						if (sehat > 70) {
							id_tanafos_page++;
						}
						if (page_data.length <= id_tanafos_page) {
							cnt_loop = 1;
							plus_pg();
							next_page(0);
							((Main) getContext()).set_scrol(0);
						} else {
							cnt_loop = 1;
							prepare_to_draw_ayeh();
							invalidate();
							((Main) getContext()).set_scrol(1);
						}
						play_300_ms();
					} else
						play_tashvig();
					return;
				}
				invalidate();
				lst_time = System.currentTimeMillis();
			}
			msehat_line.postDelayed(updatesethat_line, 10);
		}
	}

	/**
	 * Makes the page after id_page the next flip target, wrapping 604 to 1; next_page then
	 * animates to it.
	 */
	public void plus_pg() {
		id_bak_bak_go = id_page + 1;
		if (id_bak_bak_go > 604)
			id_bak_bak_go = 1;
	}

	/**
	 * Picks folder xf from sehat (1 up to 20, then one more above each of 20, 40, 60 and 80) and a
	 * random clip from 1 to xrand[xf] in the assets seaf/<xf>/NN.mp3, and plays it on a new
	 * MediaPlayer only when the UI locale's language is fa. sehat 65 gives xf 4 and a clip from 01
	 * to 14.
	 */
	public void play_tashvig() {
		int xf = 1;
		if (sehat > 20)
			xf++;
		if (sehat > 40)
			xf++;
		if (sehat > 60)
			xf++;
		if (sehat > 80)
			xf++;

		int[] xrand = { 0, 24, 13, 6, 14, 20 };
		int min = 1;
		int max = xrand[xf];
		Random r = new Random();
		int file_no = r.nextInt((max - min + 1)) + min;
		Configuration conf = getResources().getConfiguration();
		if (conf.locale != null) {
			if (conf.locale.getLanguage().equalsIgnoreCase("fa")) {
				MediaPlayer play_tashvig = new MediaPlayer();
				try {
					if (play_tashvig.isPlaying()) {
						play_tashvig.stop();
						play_tashvig.release();
						play_tashvig = new MediaPlayer();

					}
					String name_file;
					// Two-digit file numbers with US digits, so 7 becomes "07" whatever the
					// default locale.
					DecimalFormat df = new DecimalFormat("00", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
					name_file = "seaf/" + String.valueOf(xf) + "/"
							+ df.format(file_no) + ".mp3";
					AssetFileDescriptor descriptor = getContext().getAssets()
							.openFd(name_file);
					play_tashvig.setDataSource(descriptor.getFileDescriptor(),
							descriptor.getStartOffset(), descriptor.getLength());
					descriptor.close();

					play_tashvig.prepare();
					play_tashvig.setVolume(1f, 1f);
					play_tashvig.setLooping(false);
					play_tashvig.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * One frame of the automatic flip: moves the fold by the curl speed, negated when the release
	 * direction disagrees with Go_right so the page falls back, then recomputes the curl. When mA
	 * leaves the page (x under 1 or over width-1) the flip ends; if it went the way Go_right
	 * implies, id_page becomes id_bak_bak_go. ResetClipEdge then reloads page data, and touch
	 * unblocks after the next draw.
	 */
	public void FlipAnimationStep() {
		if (!bFlipping)
			return;
		int width = getWidth();

		bBlockTouchInput = true;

		float curlSpeed = mCurlSpeed;

		if (Go_right && !bFlipRight) {
			curlSpeed = -mCurlSpeed;
		}
		if (!Go_right && bFlipRight) {
			curlSpeed = -mCurlSpeed;
		}

		mMovement.x += curlSpeed;

		// Falling back: y shrinks by a third of the vertical gap between mF and mA each frame so
		// the corner settles back.
		if (curlSpeed < 0 & Math.abs(mF.y - mA.y) > 1) {

			mMovement.y -= (Math.abs(mF.y - mA.y) / 3);

		}

		mMovement = CapMovement(mMovement, false);
		doDynamicCurl();
		if (mA.x < 1 || mA.x > width - 1) {
			bFlipping = false;
			if ((!Go_right) & (mA.x > width - 1)) {
				id_page = id_bak_bak_go;
				load_page_pic(4);
			}
			if ((Go_right) & (mA.x < 1)) {
				id_page = id_bak_bak_go;
				load_page_pic(4);
			}

			ResetClipEdge();
			doDynamicCurl();
			show_page_num = true;
			invalidate();
			bEnableInputAfterDraw = true;
		} else
			mAnimationHandler.sleep(mUpdateRate);
		invalidate();

	}

	/**
	 * Starts an automatic flip toward id_bak_bak_go from the left-anchored geometry, as if
	 * released after a drag; since bFlipRight matches Go_right, the flip completes. id_tanfos
	 * becomes the highlighted entry afterwards, and the caller sets id_bak_bak_go first, as
	 * plus_pg and set_page do.
	 */
	public void next_page(int id_tanfos) {
		fix_pic = false;
		bUserMoves = false;
		Go_right = false;
		bFlipping = true;
		bFlipRight = false;
		id_tanafos_page = id_tanfos;
		mMovement.x = 10.0f;
		mMovement.y = 10.0f;
		FlipAnimationStep();
	}

	/**
	 * Mirror of next_page: Go_right and bFlipRight are both true, so this flip also completes.
	 */
	public void back_page(int id_tanfos) {
		fix_pic = false;
		bUserMoves = false;
		Go_right = true;
		bFlipping = true;
		bFlipRight = true;
		id_tanafos_page = id_tanfos;
		mMovement.x = 10.0f;
		mMovement.y = 10.0f;
		FlipAnimationStep();
	}

	/**
	 * Turns to page x with a forward or backward flip depending on direction; the same page does
	 * nothing. id_tanfos becomes the highlighted entry once ResetClipEdge reloads the data.
	 */
	public void set_page(int x, int id_tanfos) {
		if (id_page != x)
			if (id_page < x) {
				id_bak_bak_go = x;
				next_page(id_tanfos);
				return;
			}
		if (id_page > x) {
			id_bak_bak_go = x;
			back_page(id_tanfos);

		}
	}


	/**
	 * Puts the curl back at rest and reloads page_data for id_page; the point objects are
	 * replaced, and fix_pic is set so the highlight draws again. If audio is playing it is
	 * restarted through play_300_ms unless the position is inside the entry's range, the loaded
	 * soreh matches and the entry is the first one.
	 */
	public void ResetClipEdge() {
		mMovement.x = 1;
		mMovement.y = 1;
		mOldMovement.x = 0;
		mOldMovement.y = 0;
		mA = new Vector2D(1, 0);
		mD = new Vector2D(0, 0);
		mE = new Vector2D(0, 0);
		mF = new Vector2D(0, 0);
		mG = new Vector2D(0, 0);
		mH = new Vector2D(0, 0);
		mI = new Vector2D(0, 0);
		mJ = new Vector2D(0, 0);
		mK = new Vector2D(0, 0);
		mL = new Vector2D(0, 0);
		mM = new Vector2D(0, 0);
		mN = new Vector2D(0, 0);
		mO = new Vector2D(0, 0);
		mOldF = new Vector2D(0, 0);

		mOrigin = new Vector2D(getWidth(), 0.0f);
		load_data();
		fix_pic = true;

		if (player.isPlaying()) {
			if ((page_data[id_tanafos_page].s_sound > player
					.getCurrentPosition())
					| (page_data[id_tanafos_page].e_sound < player
							.getCurrentPosition())
					| (page_data[id_tanafos_page].id_soreh != last_play)
					| (id_tanafos_page != 0))

				play_300_ms();

		}

	}

	/**
	 * Keeps the getPointerCount call in its own class so it is only reached behind the version
	 * check in onTouchEvent.
	 */
	static class WrapNew {
		@SuppressLint("NewApi")
		static int getPointerCount(MotionEvent event) {
			return event.getPointerCount();
		}
	}

	/**
	 * Recomputes the curl from mMovement. mF is the grabbed corner moved by the offset; mA and mD
	 * are where the fold line meets the top or bottom edge and the side edge, the fold being the
	 * perpendicular bisector of the segment from the original corner to mF; the other points are
	 * midpoints and curve ends used by the paths. x_w and y_w are the corner's displacement.
	 */
	private void doDynamicCurl() {

		float x_w = 0;
		float y_w = 0;

		int width = getWidth();
		int height = getHeight();
		// Top-corner curls: mF.y is the offset itself. The 0.1 added to mF keeps x_w and y_w above
		// zero so the atan and divisions below stay finite.
		if (TOP) {
			mF.y = mMovement.y + 0.1f;

			y_w = mF.y;

			if (Go_right) {
				mB = new Vector2D(width, 0);
				mC = new Vector2D(width, height);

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

				// While mA sits exactly on the edge (0 here, width in the other branch), mF is
				// limited against mOldF, the position recorded when mA reached it, so the corner
				// cannot push the fold further.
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

				if (mA.x == width) {
					mF.x = Math.max(mF.x, mOldF.x);
					mF.y = Math.max(mF.y, mOldF.y);
				}

				x_w = mF.x;
				y_w = height - mF.y;

			}
		}

		// Example: x_w 300 and y_w 400 give BH 250 and alpha atan(4/3); mA lies BH/cos = 416.7
		// from the corner along the edge and mD lies BH/sin = 312.5 along the side.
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

			// mA is clamped to the page; when it reaches 0 the current mF is stored in mOldF for
			// the next call.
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

				// Left-anchored bottom curls clamp mA at width instead of 0.
				mA.x = Math.min(width, mA.x);

				if (mA.x == width) {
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
		// sh_w, a tenth of the height, is the distance beyond mF used to place mG.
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

		// mN lies on the edge beyond mA, away from mB, by half the horizontal distance between mA
		// and mD; mO lies on the side beyond mD by half the vertical distance. They end the
		// quadratic curves that round the fold at mA and mD.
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


	private void setViews(int foreground, int background) {
	}

	/**
	 * Returns the 1-based position of the first range in lst_hezb_240 that contains (id_soreh,
	 * id_ayeh), or -1; ayeh 0 is treated as 1. Per range it tests a range that starts in this
	 * soreh and ends later, a range that ends in this soreh, a range inside one soreh, and a soreh
	 * lying wholly between start and end. Soreh 3, ayeh 10 matches the range (2,283,3,14) by its
	 * end and returns 20.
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

	/**
	 * Paints in layers: first-draw setup and the score tick, the current page, and, while the
	 * corner is more than a thirtieth of the width from rest, the page under the curl, the back of
	 * the curl, its shading and edge shadow. Then come the score bar, the entry highlight and
	 * translation, the one-shot page badges, and the tapped word with its translation.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		sehat_show = false;

		if (!bViewDrawn) {
			bViewDrawn = true;
			onFirstDrawEvent(canvas);
		}

		// Steps the score animation on every frame; it keeps posting itself while sehater is
		// active.
		sethat_line();

		canvas.drawColor(Color.RED);
		Rect r = new Rect();
		r.left = 0;
		r.top = 0;
		r.bottom = getHeight();
		r.right = getWidth();
		Paint paint = new Paint();
		lst_time = System.currentTimeMillis();

		drawForeground(canvas, r, paint);
		// The curl layers are skipped when mF is within width/30 of mB, so a page at rest needs
		// one bitmap draw; drawing a curl also clears any word popup.
		if (Math.abs(mF.x - mB.x) > canvas.getWidth() / 30) {
			//  página suiva
			word = "";
			go_trs = false;
			drawBackground(canvas, r, paint);
			draw_back_page(canvas);
			draw_3d(canvas);
			draw_shadow_e(canvas);
			div_int_speed = 6;
			// The curl speed follows the curl size: a sixth of the mL to mM distance, kept between
			// 50 and width/4 pixels per step; a distance of 600 gives 100.
			mCurlSpeed = (int) (dis_line(mM.x, mM.y,
					mL.x, mL.y) / div_int_speed);

			if (mCurlSpeed > getWidth() / 4)
				mCurlSpeed = getWidth() / 4;

			if (mCurlSpeed < 50)
				mCurlSpeed = 50;

		}
		paint.setColor(Color.RED);

		if (sehater > -1) {
			draw_sehat(canvas, sehater);
		}

		// The highlight waits while the score bar is counting: it draws when sehater is -1 or
		// within 2 of sehat, and only with the curl at rest.
		if ((sehater < 0 | sehater > sehat - 2) & fix_pic) {
			div_int_speed = 6;
			draw_ayeh(canvas);
			// Deferred start from next_single_play, now that page_data belongs to the new page.
			if (play_after_next_page) {
				play_after_next_page = false;
				startPlay();
			}

		}

		// Input is unblocked here, one frame after the flip ends, so the new page is visible
		// before touches can curl again.
		if (bEnableInputAfterDraw) {
			this.bBlockTouchInput = false;
			this.bEnableInputAfterDraw = false;
		}

		int x_w = 0;

		if (show_page_num) {
			show_page_num = false;

			Paint myPaint = new Paint();

			RectF rec = new RectF(1, pos_scrol, line_height,
					(line_height / 1.5f));

			myPaint.setColor(Color.argb(180, 255, 255, 255));
			myPaint.setShadowLayer(1f, line_height / 24,
					line_height / 24, Color.argb(40, 0, 0, 0));

			int dh = ((Main) getContext()).dis_hight;
			// Three badges at the bottom of the bar area (pos_scrol + dis_hight): the page number
			// in the centre, soreh and juz at the left sixth, and the soreh glyph at the right
			// sixth.
			canvas.drawCircle(getWidth() / 2, pos_scrol + dh,
					line_height / 1.5f, myPaint);

			canvas.drawCircle(getWidth() / 6, pos_scrol + dh
					+ line_height / 3, line_height * 1.4f, myPaint);

			canvas.drawCircle(getWidth() - getWidth() / 6,
					pos_scrol + dh + line_height / 3, line_height * 1.4f,
					myPaint);

			myPaint.setColor(Color.BLACK);
			myPaint.setTextSize(line_height / 1.7f);

			String label = String.valueOf(id_page);
			Rect tv = new Rect();
			myPaint.getTextBounds(label, 0, label.length(), tv);
			x_w = Math.abs(tv.right - tv.left) / 2;

			myPaint.setAntiAlias(true);
			canvas.drawText(label, getWidth() / 2 - x_w, pos_scrol+ dh - line_height / 12, myPaint);
			((Main) getContext()).set_scrol(1);
			myPaint.setTextSize(line_height / 4.2f);

			// lst_sorhe_en is indexed by soreh id minus 1.
			label = page_data[id_tanafos_page].id_soreh + "-"
					+ ((Main) getContext()).lst_sorhe_en[page_data[id_tanafos_page].id_soreh - 1];

			canvas.drawText(label,getWidth() / 6 - myPaint.measureText(label) / 2, pos_scrol + dh - line_height / 7, myPaint);

			int hez_240 = find_hez_240(page_data[id_tanafos_page].id_soreh,
					page_data[id_tanafos_page].s_ayeh);

			// A position from find_hez_240 becomes a group of 8 and a part within it: 20 gives joz
			// (19/8)+1 = 3 and part 20-16 = 4, shown as "Juz(3) (4/8)"; a -1 result gives joz 1
			// and part -1.
			int joz = (hez_240 - 1) / 8 + 1;
			int pt = hez_240 - (joz - 1) * 8;
			myPaint.setTextSize(line_height / 3.5f);

			label = "Juz(" + String.valueOf(joz) + ")   ("
					+ String.valueOf(pt) + "/8)";
			canvas.drawText(label,
					getWidth() / 6 - myPaint.measureText(label) / 2, pos_scrol+ dh - line_height / 2, myPaint);

			// Surah alphabet
			myPaint.setTypeface(((Main) getContext()).face);
			myPaint.setTextSize(line_height / 1.5f);
			// The soreh glyph is the character id_soreh+64 in Main.face, so soreh 1 gives 'A'.
			label = String
					.valueOf((char) (page_data[id_tanafos_page].id_soreh + 64));

			canvas.drawText(label, getWidth() - getWidth()/ 6 - myPaint.measureText(label) / 2, pos_scrol + dh - line_height / 8, myPaint);

		}

		// Word highlight on line yfnd between en_x_w and st_x_w (700 units), drawn while word has
		// more than one character.
		if (word.length() > 1) {

			Paint ptrs_w = new Paint();

			ptrs_w.setStyle(Paint.Style.FILL);
			ptrs_w.setTextSize(line_height / 1.7f);
			ptrs_w.setAntiAlias(true);
			ptrs_w.setShadowLayer(1f, line_height / 24,
					line_height / 24, Color.argb(40, 0, 0, 0));
			ptrs_w.setColor(Color.argb(90, 76, 150, 241));

			int yd = (int) (line_height * (yfnd - 1));

			int st_x_w_l = (st_x_w * getWidth()) / 700;
			int en_x_w_l = (en_x_w * getWidth()) / 700;

			RectF rf = new RectF(en_x_w_l, yd, st_x_w_l,
					(int) (yd + line_height));

			canvas.drawRoundRect(rf, line_height / 5, line_height / 5, ptrs_w);

			if (trs_word.length() > 1) {
				int wdst_px = en_x_w_l;

				((Main) getContext()).get_scrol();
				// The translation box goes one line above the word, or below it when the word is
				// less than a line below the scrolled top.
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

				// correct position word trs_word
				if (st_x - tv.width() / 2 > 0) {
					st_x = st_x - tv.width() / 2 + (st_x_w_l - en_x_w_l) / 2;
					en_x = st_x + tv.width();
				}

				// Keeps the box 10 pixels inside the right edge.
				if (en_x > getWidth() - 10) {
					en_x = getWidth() - 10;
					st_x = en_x - tv.width();
				}

				RectF rf1 = new RectF(st_x, yd, en_x,
						(int) (yd + line_height));

				canvas.drawRoundRect(rf1, line_height / 5, line_height / 5,
						ptrs_w);

				ptrs_w.setColor(Color.BLACK);
				canvas.drawText(drw_word, st_x, yd + line_height /2 + tv.height()/2, ptrs_w);
				// trs_word is emptied after drawing, so the translation shows until the next
				// redraw.
				trs_word = "";
			}
		}
	}

	/**
	 * Decodes f subsampled by the largest power of two that keeps both sides at least width and
	 * height: a 4000x3000 image for 1000x700 uses scale 4, giving 1000x750. Returns null when the
	 * file does not exist.
	 */
	public static Bitmap decodeFile(File f, int width, int height) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);

			int scale = 1;

			while (true) {
				if (o.outWidth / scale / 2 < width
						|| o.outHeight / scale / 2 < height)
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
	 * Setup that needs the laid-out size, run once from onDraw. It picks the theme drawables from
	 * Main.them_se (other values keep the defaults), sets the flip radius to the width and the
	 * speed to a sixth of it, decodes the background, sets line_height to a fifteenth of the
	 * height and scales the header to the full width by one line. Then it wraps id_page, resets
	 * the curl, which loads page_data, and computes the resting geometry.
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

		line_height = getHeight() / 15f;

		Bitmap back2 = BitmapFactory.decodeResource(this.getResources(), x_head);

		Matrix matrix2 = new Matrix();

		float new_w = getWidth();
		// Stretched to exactly width by line_height, without keeping the aspect ratio.
		matrix2.postScale(new_w / back2.getWidth(), line_height
				/ back2.getHeight());

		head_tazhib = Bitmap.createBitmap(back2, 0, 0, back2.getWidth(),
				back2.getHeight(), matrix2, true);

		back2.recycle();

		load_page_pic(1);
		ResetClipEdge();
		doDynamicCurl();
	}

	/**
	 * Rebuilds bak_page only when the page has changed, then stretches it over the whole view.
	 */
	private void drawForeground(Canvas canvas, Rect r, Paint mpe) {
		if (id_page != last_load_page)
			save_page_pic(id_page);
		canvas.drawBitmap(bak_page, null, r, mpe);
	}

	/**
	 * Outline of the area revealed under the curl: from mK round mD to mO, along the side to mC,
	 * across to mB, to mN, round mA to mJ and back to mK.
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

	/**
	 * Draws the target page's half-size image stretched to the view inside the revealed area; save
	 * and restore keep the clip off the later layers.
	 */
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

	/**
	 * Triangle mL, mM, mF along the curl edge.
	 */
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
	/**
	 * Draws the back of the curling page: a patch of the mirrored half-size image, sized by the
	 * distances from mF to mL and to mM, cut to a triangle, rotated to the fold's angle and placed
	 * at mL or mM, then a grey wedge from mF toward the line mL to mM. When mM lies above or below
	 * the view, mM and mE are first moved onto that edge along their lines.
	 */
	private void draw_back_page(Canvas canvas)
	{

		int w= getWidth();
		int h= getHeight();
		
		Paint sh_paint = new Paint();
		sh_paint.setStyle(Paint.Style.FILL);
		sh_paint.setColor(Color.GREEN);
		
		// mM and mE are overwritten here and stay moved until the next doDynamicCurl.
		if (mM.y < 0)
		{
			int dir_x =1;
		
			
			if (mB.x >mF.x ) dir_x = -1;
			
			mM.x = (int) get_x_by_y(mM.x, mM.y, mL.x, mL.y, 0, dir_x);
			mM.y = 0;
			
			mE.x = (int) get_x_by_y(mD.x, mD.y, mF.x, mF.y, 0, dir_x);
			mE.y = 0;
		}
		
		if (mM.y > h)
		{
			int dir_x =1;
			
			
			if (mB.x >mF.x ) dir_x = -1;
			
			mM.x = (int) get_x_by_y(mM.x, mM.y, mL.x, mL.y, h, dir_x);
			mM.y = h;
			
			mE.x = (int) get_x_by_y(mD.x, mD.y, mF.x, mF.y, h, dir_x);
			mE.y = h;
		}
		int m_w = (int) dis_line(mF.x, mF.y, mL.x, mL.y);
		int m_h = (int) dis_line(mF.x, mF.y, mM.x, mM.y);

		// The patch is capped at the view size; under 2 pixels in either direction nothing is
		// drawn.
		if (m_h> h) m_h=h;
		if (m_w> w) m_w=w;
		
		if (m_h<2 | m_w<2) return;
		
		
		Bitmap b2 = Bitmap.createBitmap(m_w, m_h, Bitmap.Config.ARGB_4444);
		Canvas canvas_b2 = new Canvas(b2);
		
		
		Path mp = new Path();
		
		
		int x1=0;
		int y1=0;
		
		Rect sr = new Rect(0,0,0,0);
		Rect dr = new Rect(0,0,m_w, m_h);
		
		// Four cases by the corner mB: left-bottom, right-bottom, left-top, right-top. Each sets
		// where the patch lands (x1, y1), which part of the mirrored page it shows, and a triangle
		// path for the part to clear.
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
        // Drawing the path with a transparent SRC_OUT paint clears the pixels inside it, cutting
        // the patch down to a triangle.
        mpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        mpaint.setColor(Color.TRANSPARENT);
		canvas_b2.drawPath(mp, mpaint);  

	

		
				
		Rect sr1 = new Rect(0,0,m_w, m_h);
		Rect dr1 = new Rect(x1,y1,m_w + x1, m_h + y1)  ;
		// Rotates about a pivot chosen per corner by the angle between mF and mA, so the patch
		// lines up with the fold.
		canvas.save();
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
	
		
		// Grey wedge along the curl edge: from mF to points a seventh of the mN to mL and mO to mM
		// distances along the line mL to mM from each end, and across to mD's height when mM was
		// moved onto an edge.
		Path mp1 = new Path();
	
		mp1.moveTo(mF.x,mF.y);

		float wedge_dy = (dis_line(mN.x, mN.y, mL.x, mL.y) )/7;
		
		int dir_x =1;
		
		
		if (mB.x >mF.x ) dir_x = -1;
		
		if (mB.y <mF.y ) wedge_dy = wedge_dy * -1;

		mp1.lineTo( get_x_by_y(mL.x, mL.y, mM.x, mM.y, mL.y + wedge_dy, dir_x),mL.y + wedge_dy);
		
		wedge_dy = (dis_line(mO.x, mO.y, mM.x, mM.y ) )/7;
		dir_x =1;
		
		if (mB.x <mF.x ) dir_x = -1;
		
		if (mB.y >mF.y )  wedge_dy = wedge_dy * -1;
		
		mp1.lineTo( get_x_by_y(mM.x, mM.y, mL.x, mL.y, mM.y + wedge_dy, dir_x),mM.y + wedge_dy);
		
		
		
		
		if (mM.y<1 | mM.y >=h )
		{
		
			mp1.lineTo(mF.x, mD.y);
		}
		
		mp1.lineTo(mF.x, mF.y);
		
		
		
		
		Paint my_paint = new Paint();
		my_paint.setStyle(Paint.Style.FILL);
		my_paint.setColor(Color.argb(225, 175, 175, 175) );

		
		canvas.drawPath(mp1, my_paint);
		
		b2.recycle();
		
	}

	
	/**
	 * Strokes the curl outline and its construction lines in plain colours: the revealed area in
	 * red, mM to mL in green with a circle at mM, mK to mJ in blue and the fold mA to mD in
	 * yellow.
	 */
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
		sh_paint.setColor(Color.RED);
		sh_paint.setAntiAlias(true);
		
		canvas.drawPath(path, sh_paint);
		
		sh_paint.setColor(Color.GREEN);
		
		canvas.drawLine(mM.x, mM.y, mL.x, mL.y, sh_paint);
		canvas.drawCircle(mM.x , mM.y , 10, sh_paint);
		
		
		sh_paint.setColor(Color.BLUE);
		canvas.drawLine(mK.x, mK.y, mJ.x, mJ.y, sh_paint);
		sh_paint.setColor(Color.YELLOW);
		canvas.drawLine(mA.x, mA.y, mD.x, mD.y , sh_paint);
		
	}

	/**
	 * Shading on the turning page: a gradient strip twice as wide as the distance from mL to the
	 * fold line mD to mA, as long as the view diagonal plus that width, rotated to run along the
	 * fold. bak_page is then drawn again, clipped to a path through mO, mD, mK, mF, mJ, mA, mN and
	 * the far edge.
	 */
	private void draw_3d(Canvas canvas)
	{
		Paint sh_paint = new Paint();

		sh_paint.setStyle(Paint.Style.FILL);
		sh_paint.setColor(Color.RED);
		
		
		int w= getWidth();
		int h= getHeight();
		
		// m_w is twice the perpendicular distance from mL to the line through mD and mA.
		int m_w = (int) find_closest_dist_line(mD.x, mD.y, mA.x, mA.y, mL.x, mL.y)*2;
		
		int m_h = (int) dis_line(0, 0,w,h);
		
		if (m_w<2) return;
		
		m_h += m_w; 
		
		int x1=0;
		int y1=0;
		
		// Start corner of the strip for each of the four corners; when the computed y would be
		// above the view, it is moved to -m_w or 0 along the same line.
		if (   !( mB.x==0 ) & !(mB.y==0)   )
		{
			x1 = (int) get_x_by_y(mK.x, mK.y, mJ.x, mJ.y,  mO.y, 1);
			y1 = (int) mO.y;
			
					if (  y1 < 0 ) 
					{
						int dir_x = -1;
						
						if (mK.y >-m_w ) dir_x = 1;
						
						x1 = (int) get_x_by_y(mK.x, mK.y, mJ.x, mJ.y,  -m_w, dir_x);
						y1 = -m_w;
					}
		}

		if (   (mB.x==0 ) & !(mB.y==0)   )
		{
			x1 = (int) get_x_by_y(mD.x, mD.y, mA.x, mA.y,  mO.y, -1);			
			y1 = (int) mO.y;
			
			if (  y1 < 0 ) 
			{
				int dir_x = 1;
				
				if (mD.y  > 0 ) dir_x = -1;
				
				x1 = (int) get_x_by_y(mD.x, mD.y, mA.x, mA.y,  0, dir_x);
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
		
		// Rotated so the strip's long side follows the fold: the fold's angle minus 90 for top
		// corners, plus 90 for bottom ones.
		if (mB.y ==0)
		canvas.rotate(-90 + get_angle_degrees(mA.x, mA.y, mD.x, mD.y) , x1, y1);
		else
			canvas.rotate(90 + get_angle_degrees(mA.x, mA.y, mD.x, mD.y) , x1, y1);
		
		GradientDrawable mDrawable;
		
		// The gradient runs across the strip from a faint grey through a darker band to almost
		// transparent, and its direction flips with the side the fold leans to.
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
		
		Rect mRect = new Rect(x1, y1, m_w+x1, m_h + y1);
		
		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setGradientType(GradientDrawable.RECTANGLE);
		mDrawable.setBounds(mRect);
		
		
		mDrawable.draw(canvas);
		
		
		canvas.restore();
		
	canvas.save();

		
// m_w changes sign so the clip extends vertically away from mB.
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
	/**
	 * Soft shadow along the curl outline: the same path stroked four times at 20, 15, 10 and 5
	 * pixels in a faint grey, so overlaps darken toward the edge. Skipped when mF is within 5
	 * pixels of mA.
	 */
	private void draw_shadow_e(Canvas canvas)
	{
		
		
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

	
	/**
	 * Point at the given angle in degrees on circle1: centre (10,10), radius 1 and angle 90 give
	 * about (10,11). A radius of 0 returns the Center object itself, not a copy.
	 */
	private Vector2D point_arc_angle(TDArc circle1, float angle)
	{
		Vector2D point1 = new Vector2D(0,0);
		
		if (circle1.r==0) point1 = circle1.Center;
		else
		{
			// Dividing by DEGREES_PER_RADIAN turns the degree angle into radians for cos and sin.
			double angle_rad = (angle/DEGREES_PER_RADIAN);
			
			point1.x = (float)(circle1.Center.x + circle1.r * Math.cos(angle_rad));
			point1.y = (float)(circle1.Center.y  + circle1.r * Math.sin(angle_rad));
		}
		return point1;
	}

	/**
	 * Intersects two lines given by two points each, writing the result into point1 and returning
	 * 0. Each line becomes y = k*x + b, and a vertical line gets a tiny dx so its slope is large
	 * but finite; equal slopes return 902 and leave point1 unchanged. Example: (0,0)-(2,2) and
	 * (0,2)-(2,0) give slopes 1 and -1, offsets 0 and 2, so x = 1 and y = 1.
	 */
	private	int point_inter_2_lines(float x1_start, float y1_start, float x1_end, float y1_end,
	float x2_start, float y2_start, float x2_end, float y2_end, 
	  Vector2D point1 )
	{// 902 = Parallel Lines
		
		float k1 , k2, b1, b2;
		float xa,xb;
		
		xa = x1_start - x1_end;
		if (Math.abs(xa) < 0.000001 ) xa = 0.000001f;
		
		k1 = (y1_start - y1_end) / xa;
		b1 = y1_start - (k1 * x1_start);
		
		xb = x2_start - x2_end;
		
		if (Math.abs(xb) < 0.000001f ) xb = 0.000001f;
		
		k2 = (y2_start - y2_end) / xb;
		b2 = y2_start - (k2 * x2_start);
		xa = k1 - k2;
		if (xa==0) return 902; 
		
		if (Math.abs(xa) < 0.000001f )  xa = 0.000001f;
		
		point1.x = (b2 - b1) / xa;
		
		point1.y = (k1 * point1.x) + b1;
		return 0;
	}
	
	
	/**
	 * Foot of the perpendicular from P to line L: a point one unit from P at the line's angle plus
	 * 90 fixes the perpendicular, which is then intersected with L. When the two are reported
	 * parallel the result stays (0,0).
	 */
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

	/**
	 * Distance from P to its foot on line L; draw_3d uses it for the width of the shading strip.
	 */
	private float find_closest_dist_line(float L_x1, float L_y1, float L_x2, float L_y2, float P_x, float P_y)
	{
		Vector2D temp_point;
		temp_point = get_closest_point_line(L_x1, L_y1, L_x2, L_y2, P_x, P_y);
				
		return dis_line(P_x, P_y,temp_point.x, temp_point.y);
	}

	// x of the line through (x1,y1)-(x2,y2) at height y, going in direction dir_x
	private float get_x_by_y(float x1, float y1, float x2, float y2, float y, int dir_x)
	{
		float xp = Math.abs(x1-x2);
		float yp = Math.abs(y1-y2);
		
		// Both spans are taken as absolute values, so the result's direction comes only from dir_x
		// (+1 or -1). For example, (0,0)-(10,20) at y=5 with dir_x=1 gives 0 + 5*0.5 = 2.5. When y1
		// equals y2, yp is 0 and the float division gives infinity or NaN, not an exception.
		float xyp = xp/yp;
		
		
		
		return x1 + ( Math.abs(y1 - y) * xyp * dir_x );
	}
	
	/**
	 * Circle description for point_arc_angle: Center and radius r, with sa and ea stored from the
	 * constructor.
	 */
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

	/**
	 * Handler form of the score animation step: each message runs sethat_line, and sleep keeps at
	 * most one message pending.
	 */
	class Fsehat_line extends Handler {
        @Override 
        public void handleMessage(Message msg) {
        	sethat_line();
        }   

        public void sleep(long delayMillis) {
        	this.removeMessages(0);
        	sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };
}
