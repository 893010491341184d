package com.dorridex.way.SoroushIman;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Random;

@SuppressWarnings("deprecation")
public class Page extends View {
	public int sehat = 0;
	public rpage_data[] page_data;
	public int pos_scrol = 0;
	public int id_tanafos_page = 0;
	public boolean is_scrol = false;
	private boolean show_page_num = false;
	public byte id_soreh_play = 0;
	private int page_aghab = 0;
	private int page_jelo = 0;
	public int id_page = 1;
	public float st_y = 0;

	private final Handler msehat_line = new Handler();

	private boolean bFlipRight;
	private boolean bUserMoves;

	public boolean bFlipping;
	private boolean Starting = false;
	private boolean Go_right = false;
	private boolean TOP = false;
	private boolean start_show = false;
	private boolean bBlockTouchInput = false;
	private boolean bEnableInputAfterDraw = false;
	private float x_pos = -1, y_pos = -1;

	// Page curl geometry
	private Vector2D mA;
	private Vector2D mD;
	private Vector2D mE;
	private Vector2D mF;
	private Vector2D mG;
	private Vector2D mH;
	private Vector2D mI;
	private Vector2D mJ;
	private Vector2D mK;
	private Vector2D mL;
	private Vector2D mM;
	private Vector2D mN;
	private Vector2D mO;
	private Vector2D mOldF;
	public Vector2D mFinger;
	private Vector2D mMovement;
	private Vector2D mOldMovement;
	private Vector2D mOrigin;
	private float mFlipRadius;
	private FlipAnimationHandler mAnimationHandler;
	private int mCurlSpeed;
	private int mUpdateRate;

	public MediaPlayer player = null;
	public int last_play;

	private final Handler handler_player = new Handler();

	public boolean fix_pic = false;

	boolean rec_a_p = false;
	int cnt_loop = 1;

	private final Runnable updatePositionRunnable = new Runnable() {
		public void run() {
			updatePosition();
		}
	};

	int id_bak_bak_go = 604;
	float st_x = 0;
	boolean show_page_ing = false;
	boolean can_select = false;
	public boolean go_trs = false;
	public String word = "";
	private int xfnd = 0, yfnd = 0;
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

	private float x_pos_n = 0, y_pos_n = 0, x_pos_t = 1000, y_pos_t = 1000;

	public final Handler play_300_ms_h = new Handler();
	public final Runnable play_300_ms_run = new Runnable() {
		public void run() {
			play_300_ms_r();
		}
	};

	public int sehater = -1;
	private final Runnable updatesethat_line = new Runnable() {
		public void run() {
			sethat_line();
		}
	};
	long lst_time = 0;
	private boolean sehat_show = false;

	public void load_page_pic(int mod) {
		// Pages wrap in the range 1..604. Mode 2 targets the previous page and mode 3 the next
		// one. Any other mode only recomputes the neighbours.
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

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x_pos_n = event.getX();
		y_pos_n = event.getY();

		final int action = event.getAction();
		final int actionCode = action & MotionEvent.ACTION_MASK;
		boolean MultiTouchSupported = Integer
				.parseInt(android.os.Build.VERSION.SDK) >= 5;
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
		boolean ss = (sehat_show)
				& (actionCode == MotionEvent.ACTION_UP);

		// A lift in the left tenth of the width, while sehat_show is set, replays the recorded
		// user.wav instead of handling the tap. last_play is set to -20 so it never matches a
		// surah id in the later playback checks.
		if (event.getX() < getWidth() / 10 & ss) {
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
			// This marks a pending word lookup. pstart_db runs it after 300 ms, and only if the
			// word is still set and the finger has stayed near this point.
			word = "st_fnd";
			start_tr.postDelayed(pstart_tr, 300);

		}
		if (!bBlockTouchInput) {
			mFinger.x = event.getX();
			mFinger.y = event.getY();
			int width = getWidth();
			int height = getHeight();

			// A tap is a lift within 10 px of the down point with no page drag in progress. It
			// selects the touched ayah rather than turning the page.
			if (Math.abs(mFinger.x - st_x) < 10 & Math.abs(mFinger.y - st_y) < 10
					& (event.getAction() == MotionEvent.ACTION_UP)
					& (!bUserMoves)) {

				x_pos = mFinger.x;
				y_pos = mFinger.y;

				int p_clik = find_id((int) x_pos, (int) y_pos);
				if (p_clik == -1)
					return false;

				// Tapping the ayah that is already selected opens the menu instead of restarting
				// playback.
				if (p_clik == id_tanafos_page) {
					invalidate();
					((Main) getContext()).show_menu();
					return false;
				}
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
					// Example: 1080 + 1920 gives a 30 px dead zone. Horizontal movement is tested
					// first, so it wins when both axes pass the threshold, and the choice is
					// locked until the next down.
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
					// The flip direction is fixed on the first move. Dragging left flips back,
					// targeting the previous page through mode 2, and dragging right targets the
					// next page through mode 3.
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
					// CapMovement can pull the point toward the origin. The 1.0 floors below keep
					// both components positive, which the curl maths relies on.
					mMovement = CapMovement(mMovement, true);
					if (mMovement.y <= 1.0f) {
						mMovement.y = 1.0f;
					}

					if (mMovement.x <= 1.0f) {
						mMovement.x = 1.0f;

					}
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

	public void play_300_ms() {
		player.pause();
		play_300_ms_h.postDelayed(play_300_ms_run, 300);
	}

	private void play_300_ms_r() {
		play_300_ms_h.removeCallbacks(play_300_ms_run);
		startPlay();
	}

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
				// The translation runs in a separate message 10 ms later, after the invalidate
				// above has been queued.
				start_trg.postDelayed(pstart_trg, 10);
			}

		}
	}

	private void pstartg() {
		start_trg.removeCallbacks(pstart_trg);
		go_trs = true;
		trs_word = ((Main) getContext()).trs_google(word);
		invalidate();
	}

	/**
	 * This keeps the point within mFlipRadius of mOrigin. With bMaintainMoveDir it is pulled back
	 * along its own direction onto the circle. Otherwise x is clamped and y is placed on the
	 * circle for that x. In both cases y is then capped at radius/1.75, so a radius of 700 gives
	 * 400.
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
	 * This polls every 10 ms but advances sehater at most once per 50 ms. It stops when sehater
	 * reaches sehat, or when sehater is -1.
	 */
	public void sethat_line() {
		msehat_line.removeCallbacks(updatesethat_line);
		if (sehater != -1) {
			if (System.currentTimeMillis() - lst_time > 50) {
				sehater++;
				if (sehater >= sehat) {
					sehater = -1;
					if (rec_a_p) {
						// Only a score above 70 moves on to the next ayah. Passing the last ayah
						// of the page turns to the next page, starting at ayah 0.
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

	public void plus_pg() {
		id_bak_bak_go = id_page + 1;
		if (id_bak_bak_go > 604)
			id_bak_bak_go = 1;
	}

	/**
	 * The score picks bucket xf from 1 to 5. For example, sehat 55 gives xf 3, xrand[3] = 6, and
	 * so a random file from seaf/3/01.mp3 to 06.mp3. This only plays under a Persian locale.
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
		int ff2 = r.nextInt((max - min + 1)) + min;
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
					DecimalFormat df = new DecimalFormat("00");
					name_file = "seaf/" + String.valueOf(xf) + "/"
							+ df.format(ff2) + ".mp3";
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

	public void FlipAnimationStep() {
		if (!bFlipping)
			return;
		int width = getWidth();

		// Touch stays blocked until the animation finishes.
		bBlockTouchInput = true;

		float curlSpeed = mCurlSpeed;

		// When the last drag moved against the chosen direction, the speed is negated so the page
		// falls back instead of turning.
		if (Go_right && !bFlipRight) {
			curlSpeed = -mCurlSpeed;
		}
		if (!Go_right && bFlipRight) {
			curlSpeed = -mCurlSpeed;
		}

		mMovement.x += curlSpeed;

		if (curlSpeed < 0 & Math.abs(mF.y - mA.y) > 1) {

			mMovement.y -= (Math.abs(mF.y - mA.y) / 3);

		}

		mMovement = CapMovement(mMovement, false);
		doDynamicCurl();
		// The animation ends once corner A leaves [1, width-1]. The page changes only if it exits
		// on the side matching the direction. Otherwise the current page stays.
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

	public void next_page(int id_tanfos) {
		fix_pic = false;
		bUserMoves = false;
		Go_right = false;
		bFlipping = true;
		bFlipRight = false;
		id_tanafos_page = id_tanfos;
		// Starting at 10,10 puts the corner slightly off the edge, so the first step does not
		// immediately end the flip.
		mMovement.x = 10.0f;
		mMovement.y = 10.0f;
		FlipAnimationStep();
	}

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

	public void set_page(int x, int id_tanfos) {
		// Equal pages do nothing. A higher target flips forward and a lower one flips back.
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

		// The curl is measured from the top-right corner.
		mOrigin = new Vector2D(getWidth(), 0.0f);
		load_data();
		fix_pic = true;

		if (player.isPlaying()) {
			// Playback restarts after a 300 ms pause when it is outside the selected ayah's sound
			// range, on another surah, or on any ayah but the first.
			if ((page_data[id_tanafos_page].s_sound > player
					.getCurrentPosition())
					| (page_data[id_tanafos_page].e_sound < player
							.getCurrentPosition())
					| (page_data[id_tanafos_page].id_soreh != last_play)
					| (id_tanafos_page != 0))

				play_300_ms();

		}

	}

	static class WrapNew {
		@SuppressLint("NewApi")
		static int getPointerCount(MotionEvent event) {
			return event.getPointerCount();
		}
	}

	class Vector2D {
		public float x;
		public float y;

		public Vector2D(float xx, float yy) {
			x = xx;
			y = yy;
		}

		@Override
		public boolean equals(Object p) {
			if (p instanceof Vector2D)
				return ((Vector2D) (p)).x == x
						&& ((Vector2D) (p)).y == y;
			return false;
		}

		public Vector2D sum(Vector2D b) {
			return new Vector2D(x + b.x, y + b.y);
		}

		public Vector2D sub(Vector2D b) {
			return new Vector2D(x - b.x, y - b.y);
		}

		/**
		 * A zero-length vector gives NaN components.
		 */
		public Vector2D normalize() {
			return new Vector2D((float) (x / Math.sqrt(x * x + y * y)),
					(float) (y / Math.sqrt(x * x + y * y)));
		}

		public Vector2D mult(float scalar) {
			return new Vector2D(x * scalar, y * scalar);
		}
	}
}
