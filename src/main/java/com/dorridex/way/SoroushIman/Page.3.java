package com.dorridex.way.SoroushIman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import java.io.IOException;

public class Page extends View {
	public int last_play;
	public int qari = 0;
	public int[] lst_qari_play = {04, 7, 5};
	public static String[] lst_qari = {"husary", "abdulbasit", "ghamidi",
			"parhizgar", "shatri", "balayev", "walk", "kabiri", "hedayatfar", "alikhan", "abdulbasitS"};
	public int id_lst_qari_play = -1;
	public int pos_scrol = 0;
	public int id_tanafos_page = 0;
	private int page_back = 0;
	public int id_page = 1;
	double RADIANS = 57.29577951;
	public boolean bFlipping;
	private FlipAnimationHandler mAnimationHandler;
	private Paint mCurlEdgePaint;
	public Vector2D mFinger;
	private Vector2D mMovement;
	private Vector2D mOldMovement;
	private int mCurlSpeed;
	private int mUpdateRate;

	class Vector2D {
		public float x;
		public float y;

		public Vector2D(float x, float y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public boolean equals(Object o) {
			boolean z = false;
			if (o instanceof Vector2D) {
				Vector2D p = (Vector2D) o;
				if (p.x == x && p.y == y) {
					z = true;
				}
			}
			return z;
		}

		public Vector2D sum(Vector2D b) {
			return new Vector2D(x + b.x, y + b.y);
		}

		public Vector2D sub(Vector2D b) {
			return new Vector2D(x - b.x, y - b.y);
		}

		public Vector2D normalize() {
			return new Vector2D((float) (x / Math.sqrt(x * x + y * y)), (float) (y / Math.sqrt(x * x + y * y)));
		}

		public Vector2D mult(float scalar) {
			return new Vector2D(x * scalar, y * scalar);
		}
	}

	public float get_angle_degrees(float from_x, float from_y, float to_x,
			float to_y) {
		float ret = 0;
		// Equal points give 0. A zero delta is nudged by 1e-7 so y/x never divides by zero.
		if (!(from_y == to_y & from_x == to_x)) {
			float y = (float) (Math.abs(to_y - from_y));
			if (y == 0) {
				y = (float) 0.0000001;
				from_y += y;
			}
			float x = (float) (Math.abs(to_x - from_x));
			if (x == 0) {
				x = (float) 0.0000001;
				from_x += x;
			}
			// RADIANS is 180/pi. atan gives the first-quadrant angle, which is then corrected per
			// quadrant: from (0,0) to (-1,1) gives 180-45 = 135.
			float AB = (float) (Math.atan(y / x) * RADIANS);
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

	public float dis_line(float A, float B, float C, float D) {
		float x = A - C;
		float y = B - D;
		return (float) Math.sqrt(x * x + y * y);
	}

	public rpage_data[] page_data;

	public MediaPlayer player = null;
	private final Handler handler_player = new Handler();
	private int pos_voice = 0;
	public String file_play = "";
	public boolean play_single = false;
	int loop_1 = 1;
	boolean rec_a_p = false;
	int cnt_loop = 1;
	public boolean singleAyah = false;

	class FlipAnimationHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			FlipAnimationStep();

		}
		public void sleep(long delayMillis) {
			// Drops any pending step, so only one flip step is ever queued.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	private final Runnable updatePositionRunnable = new Runnable() {
		public void run() {
			updatePosition();
		}
	};
	private boolean play_after_next_page = false;

	private MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (play_single) {
				next_single_play();
			} else {
				stopPlay();
			}
		}
	};
	private MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false makes MediaPlayer call the completion listener, so an error ends or
			// advances playback like a finished track.
			return false;
		}
	};

	private Bitmap back_tazhib;

	private boolean sehat_show = false;

	// Returns i when the point (x, line y) lies inside the region of entry i, else -1.
	private int find_id_i(int x, int y, int i) {

		// An entry runs from (st_x, st_y) to (en_x, en_y). Middle lines match in full, the first
		// line only below st_x, and the last line only above en_x. Bounds are strict, so a point
		// exactly on st_x or en_x misses.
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
		// The entry being recited is tried first, so a touch on it skips the scan. Otherwise the
		// first matching entry wins, and -1 means no hit.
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

	public void clear_data() {
		back_tazhib.recycle();
		back_tazhib = null;
		bFlipping = false;
		destroyDrawingCache();
	}

	public void startPlay() {

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mediaPlayer) {
				if (!play_single) {

					// Muted until the seek lands, so the start of the file is not heard.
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
					// Start offsets of 10 ms or less are accepted without checking the position.
					if (page_data[id_tanafos_page].s_sound > 10
							& !(pos == page_data[id_tanafos_page].s_sound)) {
						// The seek did not land on the ayah start: reload the file and seek again
						player.stop();
						player.reset();
						try {
							player.setDataSource(getContext(),
									Uri.parse(file_play));
							player.prepare();
							mediaPlayer.seekTo(page_data[id_tanafos_page].s_sound);

						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {
						mediaPlayer.setVolume((float) 1.0, (float) 1.0);
						int a = page_data[id_tanafos_page].e_sound
								- player.getCurrentPosition();
						// Wakes 199 ms before the ayah ends, but never sooner than 20 ms. An
						// e_sound of 5000 at position 3000 gives 1801 ms.
						a -= 199;
						if (a < 20) {
							a = 20;
						}
						handler_player.postDelayed(updatePositionRunnable, a);
						mediaPlayer.setOnSeekCompleteListener(null);
					}
				}
			}
		});

		// The file is reloaded only when nothing plays or the surah changed. The path is sd_path +
		// reciter name + "/" + surah id + ".mp3", so qari 1 and surah 2 give "abdulbasit/2.mp3".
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

			// A missing file leaves the player reset and silent.
			if (!((Main) getContext()).file_exist_download(file_play)) {
				return;
			}

			try {
				play_single = false;
				last_play = page_data[id_tanafos_page].id_soreh;
				player.setDataSource(getContext(), Uri.parse(file_play));
				player.prepare();
				// The prepared and seek listeners set above take over from here.
				return;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!play_single) {
			// A position outside the current entry forces stop and prepare, so the seek to s_sound
			// runs again.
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

	public void stop_play() {
		handler_player.removeCallbacks(updatePositionRunnable);
		mAnimationHandler.removeMessages(0);
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.reset();
			player.release();
		}
	}

	private void updatePosition() {
		handler_player.removeCallbacks(updatePositionRunnable);
		// While a page flip is running, polls again in 300 ms instead of changing the entry
		// mid-animation.
		if (bFlipping) {
			handler_player.postDelayed(updatePositionRunnable, 300);
		} else {

			boolean ok_for_next = false;

			pos_voice = player.getCurrentPosition();
			// Clamps a stale index into range before it is used.
			if (page_data.length <= id_tanafos_page) {
				id_tanafos_page = 0;
			}
			if (id_tanafos_page < 0) {
				id_tanafos_page = 0;
			}
			if (page_data.length <= id_tanafos_page + 1) {
				ok_for_next = true;
			}
			// Several entries can share an ayah. Moving on, or switching reciter, happens only at
			// the last entry of an ayah.
			if (!ok_for_next) {
				if (page_data[id_tanafos_page].s_ayeh != page_data[id_tanafos_page + 1].s_ayeh) {
					ok_for_next = true;
				}
			}
			// Treats the entry as finished 210 ms before e_sound.
			if (pos_voice + 210 > page_data[id_tanafos_page].e_sound) {
				// id_lst_qari_play > -1 turns on reciter rotation: each listed reciter recites the
				// ayah before the index advances. 04 is an octal literal equal to 4, so the list
				// is {4, 7, 5}.
				if (id_lst_qari_play > -1 & ok_for_next) {
					id_lst_qari_play++;
					player.pause();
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
					// Repeats the ayah until cnt_loop reaches loop_1. After that, singleAyah and
					// rec_a_p stop here instead of advancing.
					if (cnt_loop < loop_1) {
						loop();
						return;
					} else if (singleAyah) {
						player.pause();
						((Main) getContext()).tamrin_simple();
						singleAyah = false;
						return;
					} else if (rec_a_p) {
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
				if (page_data.length > id_tanafos_page + 1 & id_tanafos_page > 0) {
					// On a surah boundary, returns without rescheduling the poll.
					if (page_data[id_tanafos_page].id_soreh != page_data[id_tanafos_page - 1].id_soreh) {
						return;
					}
				}
			}

			// 1000 ms is the fallback wait when the page has been turned.
			int pos = 1000;
			if (page_data.length <= id_tanafos_page) {
				cnt_loop = 1;
				plus_pg();
				next_page(0);
				((Main) getContext()).set_scrol(0);
			} else {
				pos = page_data[id_tanafos_page].e_sound - pos_voice;
			}

			pos -= 199;
			if (pos < 20) {
				pos = 20;
			}
			// Polling stops once playback does.
			if (player.isPlaying()) {
				handler_player.postDelayed(updatePositionRunnable, pos);
			}
		}
	}

	public void loop() {
		player.setVolume(0, 0);
		cnt_loop++;
		player.pause();
		play_300_ms();
		
	}

	public void stopPlay() {
		player.stop();
		player.reset();
		handler_player.removeCallbacks(updatePositionRunnable);
	}

	public void next_single_play() {
		id_tanafos_page++;
		if (page_data.length <= id_tanafos_page) {
			plus_pg();
			next_page(0);
			((Main) getContext()).set_scrol(0);
			// Playback resumes after the next page is loaded, not here.
			play_after_next_page = true;
		} else {
			prepare_to_draw_ayeh();
			invalidate();
			((Main) getContext()).set_scrol(1);
			startPlay();
		}
	}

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

	public void reload_bak(int id) {
		// Redraws when id is the shown page or the back page.
		if (id_page == id) {
			setViews(0, 1);
			invalidate();
		}
		if (page_back == id) {
			setViews(0, 1);
			invalidate();
		}
	}

	public void download_next_mp3(int id) {
		// Resumes playback only when id matches ID_NEW of the current entry.
		if (page_data[id_tanafos_page].ID_NEW == id) {
			startPlay();
		}
	}

	public void draw_sehat(Canvas canvas, int p) {
		float x1 = 0;
		float x2 = getWidth() / 20;

		Paint myPaint = new Paint();
		int sh = ((Main) this.getContext()).dis_hight;
		// Bar height is p percent of dis_hight: sh 800 and p 25 give 200.
		int hight = (int) ((float) sh * p / (float) 100);

		// bar colour goes from red (0%) through yellow (50%) to green (100%)
		int red;
		int green;
		// p 75 gives red 130 and green 255; p 25 gives red 255 and green 125.
		if (p > 50) {
			green = 255;
			red = 255 - (p - 50) * 5;
		} else {
			red = 255;
			green = p * 5;
		}

		float x3 = sh / (float) 20;
		myPaint.setTextSize(x3 / (float) 1.5);
		myPaint.setAntiAlias(true);
		Rect bounds = new Rect();
		String text = "100";
		myPaint.getTextBounds(text, 0, text.length(), bounds);

		myPaint.setShadowLayer(1, -1, 1, Color.argb(0x80, 0, 0, 0));
		// Twenty ticks are spaced sh/20 apart. Every fifth tick is long and labelled, reading 99,
		// 75, 50 and 25 from the top.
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
			canvas.drawLine(x2, i * x3 + pos_scrol, x2 + x4, i * x3 + pos_scrol, myPaint);
			if (i % 5 == 0) {
				int top = 100;
				if (i == 0) {
					top = 99;
				}
				canvas.drawText(String.valueOf(top - (i * 5)) + "%", x2,
						pos_scrol + i * x3 + x3 / (float) 1.2, myPaint);
			}
		}

		myPaint.setShadowLayer(10, -5, 5, Color.argb(0x80, 0, 0, 0));
		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setColor(Color.argb(64, 255, 255, 255));
		canvas.drawRect(x1, pos_scrol, x2, pos_scrol + sh, myPaint);

		myPaint.setShadowLayer(0, 0, 0, 0);

		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setColor(Color.argb(255, red, green, 0));
		canvas.drawRect(x1 + 2, pos_scrol + sh - hight, x2 - 1, pos_scrol + sh, myPaint);

		myPaint.setColor(Color.BLACK);
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeWidth(2);
		Path path = new Path();
		int xx = pos_scrol + sh - 10;
		int val = (int) (x2 / 2.0f);
		path.moveTo(x1 + 3, xx);
		path.lineTo(x2 - 3, xx - val);
		path.lineTo(x1 + 3, xx - val * 2);
		canvas.drawPath(path, myPaint);
		sehat_show = true;
	}

}
