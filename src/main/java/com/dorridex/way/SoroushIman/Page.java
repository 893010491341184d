package com.dorridex.way.SoroushIman;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class Page extends View {
	
	// Class Vector2D
	class Vector2D {

		public Vector2D(float x, float y) {
			this.x = x;
			this.y = y;
		}
		@Override
		public boolean equals(Object o) {
			// Compares components with float ==, so a vector holding NaN never equals anything,
			// itself included, while 0.0f and -0.0f count as equal.
			if(o instanceof Vector2D) {
				Vector2D other = (Vector2D)o;
				return other.x == this.x && other.y == this.y;
			}
			return false;	
		}

		public float x;
		public float y;

		/**
		 * sum, sub and mult never change this vector; each returns a new instance, and the caller
		 * owns the result.
		 */
		public Vector2D sum(Vector2D other) {
			return new Vector2D(this.x + other.x, this.y + other.y);
		}
		public Vector2D sub(Vector2D other) {
			return new Vector2D(this.x - other.x, this.y - other.y);
		}
		/**
		 * Divides each component by the length, so a zero-length vector gives NaN in both
		 * components because 0/0 is NaN in float math.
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
	
	class tlst_hezb_240 {
		/**
		 * The ints are narrowed with plain casts, so a surah id above 127 or a verse number above
		 * 32767 would silently wrap. Every value in lst_hezb_240 stays below both limits.
		 */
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
	 * There are 240 entries in ascending order. Each entry is an inclusive range from
	 * (id_soreh_st, ayeh_st) to (id_soreh_en, ayeh_en). The next entry starts one verse later, or
	 * at verse 1 of the next id_soreh. For example, (2,283,3,14) is followed by (3,15,3,32). The
	 * ranges must stay contiguous and in order, so an entry can be found by its position in the
	 * array.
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
	
	private Paint mCurlEdgePaint;
	public int last_play = 0;

	private FlipAnimationHandler mAnimationHandler;
	private Vector2D mA        ; 
	private Vector2D mC        ;
	private Vector2D mE        ;
	private Vector2D mF        ;
	private Vector2D mG        ;
	private Vector2D mI        ;

	private Vector2D mJ   ;
	private Vector2D mL   ;
	private Vector2D mN   ;

	private Vector2D mK   ;
	private Vector2D mM   ;
	private Vector2D mO   ;

	private Vector2D mB     ;
	private Vector2D mD     ;
	private Vector2D mH     ;
	private float mFlipRadius;

	public Vector2D mFinger;
	private Vector2D mOrigin, mOldF, mMovement, mOldMovement;
	public boolean bViewDrawn;
	public boolean bFlipping;

	/**
	 * lst_qari and lst_qari_fa are parallel arrays of 11 names that share an index, so adding,
	 * removing or reordering one requires the same change in the other.
	 */
	public static String lst_qari[] = {"husary","abdulbasit","ghamidi","parhizgar","shatri","balayev","walk","kabiri","hedayatfar","alikhan","abdulbasitS"};
	public static String lst_qari_fa[] = {"الحصری","عبدالباسط","سعد الغامدی","پرهیزگار","شاطری","آذربایجانی","انگلیسی","کبیری","هدایتفر","اردو","عبدالباسط صوت"};
	
	public int qari = 0;
	public int[] lst_sehat = new int[] {};
	private boolean bUserMoves;
	private boolean bFlipRight;
	public int[] lst_qari_play = new int[] {4,7,5};
	public int id_lst_qari_play = -1;
	public int sehat = 0;
	public int pos_scrol = 0;
	public int id_tanafos_page = 0;
	public boolean is_scrol = false;
	private boolean show_page_num = false;

	/**
	 * Several fields are byte or short, so values that do not fit (for example a byte above 127)
	 * wrap when assigned.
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
	public rpage_data[] page_data;
	
	///////////////////////////////////////////////////////////
	
	short max_pos_page = 0;
	byte min_pos_page = 0;
	public byte id_soreh_play = 0;
	private int page_aghab = 0;
	private int page_jelo = 0;
	private int page_back = 0;
	public int id_page = 1;

	///////////////////////////////////////////////////////////
	public String tr_data_tr = "";
	public String tr_data_trn = "";
	public short len_ayeh = 1;
	public int tedad_k_ayeh = 1;
	public float st_y = 0;
	public float en_y = 0;
	public float line_height = 0;
	
	double RADIANS = 57.29577951; // degrees per radian (180 / Math.PI)
	
	/**
	 * This is created with no Looper argument, so it binds to the Looper of the thread that
	 * constructs the view, like the other Handler fields here.
	 */
	private final Handler msehat_line = new Handler();

	private boolean Starting = false;
	private boolean Go_right = false;
	private boolean TOP = false;

	private boolean start_show = false;

	private boolean bBlockTouchInput;
	private boolean bEnableInputAfterDraw;	

	private float x_pos = -1;
	private float y_pos = -1;
	public MediaPlayer player = null;
	private final Handler handler_player = new Handler();
	private int pos_voice = 0;
	
	public boolean fix_pic = false;
	int div_int_speed = 6;
	long x1000 = 0;
	public String file_play = "";
	
	public boolean play_single = false;
	int loop_1 = 1;

	boolean rec_a_p = false;
	int cnt_loop = 1; 
	public boolean singleAyah = false;

	private final Runnable updatePositionRunnable = new Runnable() {
		public void run() {
			updatePosition();
		}
	};
	/**
	 * The handler is created during View construction with no Looper argument. It therefore runs
	 * FlipAnimationStep on the Looper of the thread that built the view.
	 */
	class FlipAnimationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			FlipAnimationStep();
		}
		/**
		 * Removing pending message 0 before posting keeps at most one animation step queued.
		 * Calling sleep again restarts the delay instead of adding a second step.
		 */
		public void sleep(long millis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), millis);
		}
	};
	private boolean play_after_next_page = false;
	/**
	 * After each finished track, single-play mode moves on with next_single_play. In any other
	 * mode, stopPlay is called.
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
	 * Returning false tells MediaPlayer the error was not handled, so the completion listener
	 * above still runs and playback either advances or stops.
	 */
	private MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}
	};

	int last_load_page = -1; 
	int last_load_bak_bak = -1;
	int id_bak_bak_go = 604;
	private Bitmap bak_bak_page = null;
	private Bitmap bak_page = null;
	private Bitmap bak_invert = null;
	private Bitmap back_tazhib;
	private Bitmap head_tazhib;
	float st_x = 0;
	
	boolean show_page_ing = false;
	boolean can_select = false;
	public boolean go_trs = false;
	public String word = "";
	public String word_translitration = "";
	private int xfnd = 0;
	private int yfnd = 0;
	
	public int st_x_w = 0;
	public int en_x_w = 0;
	public String trs_word = "";
	private final Handler start_tr = new Handler();
	private final Runnable pstart_tr = new Runnable() {
		public void run() {
			pstart_db();
		}
	};
	private final Handler start_trg = new Handler();
	private final Runnable pstart_trg = new Runnable() {
		public void run() {
			pstartg();
		}
	};
	
	private float x_pos_n = 0;
	private float y_pos_n = 0;

	private float x_pos_t = 1000;
	private float y_pos_t = 1000;
	
	View pa = this;

}
