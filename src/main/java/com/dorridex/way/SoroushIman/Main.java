/*
 * Runs the reader screen. onCreate finds the storage folder, restores settings from the twr
 * preferences and the saved page, builds the strip, scroll view and page, and makes sure the
 * system database is present. Page calls back here for scrolling, the ayah menu, rotation, word
 * lookups, audio files and practice; menu choices change Page's fields and are saved back to the
 * preferences. Files fetched by thr_dlr are kept in online.db tables keyed by id and tag, which
 * save_online, load_online and del_on_line reach through one lazily opened database. Voicer's
 * score comes back through onActivityResult.
 */
package com.dorridex.way.SoroushIman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The Quran reader: Page (pv) in a Scrview that Page scrolls itself, under a panel_top strip holding the text
 * translation (trs_tx). Keeps the cache of items downloaded one by one (thr_dlr) in sd_path + "online.db".
 */
public class Main extends Activity {
	public Page pv;
	public Scrview sc;
	public TextView trs_tx;
	public thr_dlr thr_dlr;
	public String sd_path = "";
	public String site_path = "";
	/**
	 * c_pa is "" or "c" as set by the page style menu, and them_se is the theme index; both take
	 * effect only after recreate.
	 */
	public String c_pa = "";
	public int them_se = 0;
	// translation of the box (name_tr_db, name_cu) and of the page overlay (name_tr_db_tr, name_cu_tr); "" is none
	public String name_tr_db = "", name_cu = "", name_tr_db_tr = "", name_cu_tr = "";
	public boolean first_start = true;
	/**
	 * Screen height at start, which tamrin_simple uses to tell which half of the screen the ayah
	 * is in.
	 */
	public int dis_hight = 0;
	public Typeface face = Typeface.DEFAULT;
	public String[] lst_sorhe_en;
	private SQLiteDatabase db_online = null;
	private boolean rotate_showing = false;
	private int orient_user;
	/**
	 * Indexed by the translation menu choice: 0 gives no column, 1 tr_en, 2 tr_fa.
	 */
	private final String[] lst_tr_col = {"", "tr_en", "tr_fa"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		fnd_path fp = new fnd_path();
		sd_path = fp.find_exist_path(getString(R.string.base_path));
		// An empty result means no folder was found, so one is created.
		if (sd_path.length() < 1)
			sd_path = fp.creat_path(getString(R.string.base_path));
		site_path = getString(R.string.vps_server_path);
		SharedPreferences prefs = getSharedPreferences("twr", MODE_PRIVATE);
		c_pa = prefs.getString("c_pa", "");
		them_se = prefs.getInt("them_se", 0);
		name_tr_db = prefs.getString("name_tr_db", "");
		name_cu = prefs.getString("name_cu", "");
		name_tr_db_tr = prefs.getString("name_tr_db_tr", "");
		name_cu_tr = prefs.getString("name_cu_tr", "");
		lst_sorhe_en = getResources().getStringArray(R.array.lst_sorhe_en);
		// The orientation requested at start; un_lock_screen restores it until the user picks
		// another in menu_rotate.
		orient_user = getRequestedOrientation();
		thr_dlr = new thr_dlr(this);

		Display display = getWindowManager().getDefaultDisplay();
		dis_hight = display.getHeight();
		int w = display.getWidth();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		AbsoluteLayout top_l = new AbsoluteLayout(this);
		root.addView(top_l);
		panel_top strip = new panel_top(top_l, this, w);
		trs_tx = new TextView(this);
		trs_tx.setTextColor(Color.BLACK);
		strip.panel_top.addView(trs_tx, new AbsoluteLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
		if (name_tr_db.length() == 0) {
			trs_tx.setVisibility(View.GONE);
			strip.panel_top.setVisibility(View.GONE);
		}
		sc = new Scrview(this, null);
		sc.setIsScrollable(false);
		root.addView(sc, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		pv = new Page(this, null);
		// the page keeps the 700 x 1225 proportions of the reference layout; a ScrollView measures only its minimum height
		pv.setMinimumHeight(w * 1225 / 700);
		sc.addView(pv, new ViewGroup.LayoutParams(w, w * 1225 / 700));
		setContentView(root);
		// After a recreate, such as a theme or style change, the page position comes back from the
		// bundle and the page data is reloaded.
		if (savedInstanceState != null) {
			pv.qari = savedInstanceState.getInt("qari");
			pv.id_page = savedInstanceState.getInt("id_page");
			pv.id_tanafos_page = savedInstanceState.getInt("id_tanafos_page");
			pv.load_data();
		}

		String db = sd_path + "sys/Eghra_db.sqlite";
		new File(sd_path + "sys").mkdirs();
		// Queued for download only when neither the file nor a cached copy under tab_sys id 1
		// exists; when load_online finds the cached copy, it also writes the file back.
		if (!new File(db).exists() && load_online(db, "tab_sys", 1, 0, "") < 0)
			thr_dlr.add_2_download(site_path + "sys/Eghra_db.sqlite", db, "tab_sys", 1, 0, 3);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("qari", pv.qari);
		outState.putInt("id_page", pv.id_page);
		outState.putInt("id_tanafos_page", pv.id_tanafos_page);
	}

	@Override
	protected void onDestroy() {
		pv.stop_play();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 220 is Voicer's scored take: the page animates the score bar up to sehat
		if (resultCode == 220) {
			// Expects the extras to carry result_sehat whenever the result code is 220.
			pv.sehat = data.getExtras().getInt("result_sehat");
			pv.sehater = 0;
			pv.invalidate();
		}
	}

	// y > 0: brings the selected ayah's first line into view; y <= 0: scrolls to -y
	public void set_scrol(int y) {
		int pos = -y;
		if (y > 0)
			pos = (pv.page_data[pv.id_tanafos_page].st_y - 1) * pv.getHeight() / 15;
		// Clamped to the page's scrollable range; a page shorter than the view gives 0.
		pos = Math.max(0, Math.min(pos, pv.getHeight() - sc.getHeight()));
		sc.scrollTo(0, pos);
		// Kept in pv.pos_scrol, which show_menu and tamrin_simple subtract to get screen
		// positions.
		pv.pos_scrol = pos;
	}

	public void get_scrol() {
		pv.pos_scrol = sc.getScrollY();
	}

	public void mLockScreenRotation() {
		// Pins the current orientation, so a rotation cannot recreate the activity until
		// un_lock_screen runs.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// thr_dlr calls this from its download thread
	public void un_lock_screen() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Restores orient_user, which is the orientation at start or the user's
				// menu_rotate choice.
				setRequestedOrientation(orient_user);
			}
		});
	}

	// Page calls this on every move of a two-finger gesture
	public void menu_rotate() {
		// Without this flag, every move event would stack another dialog; onDismiss clears it.
		if (rotate_showing)
			return;
		rotate_showing = true;
		new AlertDialog.Builder(this).setItems(R.array.lst_orientation, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				orient_user = (which == 0) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				setRequestedOrientation(orient_user);
			}
		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				rotate_showing = false;
			}
		}).show();
	}

	// Page calls this when the selected ayah is tapped again
	public void show_menu() {
		final QuickAction qa = new QuickAction(pv, true);
		String[] items = getResources().getStringArray(R.array.lst_menu_ayeh);
		for (int i = 0; i < items.length; i++) {
			final int id = i;
			ActionItem item = new ActionItem();
			item.setTitle(items[i]);
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					qa.dismiss();
					menu_ayeh(id, -1);
				}
			});
			qa.addActionItem(item);
		}
		Page.rpage_data d = pv.page_data[pv.id_tanafos_page];
		// Anchored at the ayah's first line: st_x on the 700-wide reference grid is scaled to the
		// view, so st_x 350 on a 720-wide page gives x 360, and y is the line top minus the
		// scroll.
		qa.show(d.st_x * pv.getWidth() / 700, (d.st_y - 1) * pv.getHeight() / 15 - pv.pos_scrol);
	}

	// item id of lst_menu_ayeh; which is the choice in the item's own list, -1 until it is made
	private void menu_ayeh(final int id, int which) {
		String[][] lst_choice = {null, null, getResources().getStringArray(R.array.lst_repeat), null, null, Page.lst_qari_fa, null,
				getResources().getStringArray(R.array.lst_translation), getResources().getStringArray(R.array.lst_translation),
				getResources().getStringArray(R.array.lst_page_style), getResources().getStringArray(R.array.lst_theme)};
		// The first pass for an item with a list shows that list, and the chosen index comes back
		// with which ≥ 0; items 0, 1, 3, 4 and 6 act at once.
		if (which < 0 && lst_choice[id] != null) {
			new AlertDialog.Builder(this).setItems(lst_choice[id], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					menu_ayeh(id, which);
				}
			}).show();
			return;
		}
		switch (id) {
		case 0:
			pv.startPlay();
			break;
		case 1:
			pv.stopPlay();
			break;
		case 2:
			// Entries of lst_repeat must be integer text; the loop count restarts at 1.
			pv.loop_1 = Integer.parseInt(lst_choice[id][which]);
			pv.cnt_loop = 1;
			break;
		case 3:
			pv.singleAyah = true;
			pv.startPlay();
			break;
		case 4:
			pv.rec_a_p = !pv.rec_a_p;
			// Toggles rec_a_p; switching it on also starts playback.
			if (pv.rec_a_p)
				pv.startPlay();
			break;
		case 5:
			update_qari(which, 0, false);
			break;
		case 6:
			// Page cycles lst_qari_play while id_lst_qari_play > -1
			if (pv.id_lst_qari_play < 0) {
				pv.id_lst_qari_play = 0;
				update_qari(pv.lst_qari_play[0], 0, false);
			} else
				pv.id_lst_qari_play = -1;
			break;
		case 7:
			// The translation list must have no more entries than lst_tr_col's three; any choice
			// but 0 uses Eghra_db.sqlite.
			name_tr_db = (which == 0) ? "" : "Eghra_db.sqlite";
			name_cu = lst_tr_col[which];
			// a chosen box shows after Page recreates the activity
			if (which == 0) {
				trs_tx.setVisibility(View.GONE);
				((View) trs_tx.getParent()).setVisibility(View.GONE);
			}
			break;
		case 8:
			name_tr_db_tr = (which == 0) ? "" : "Eghra_db.sqlite";
			name_cu_tr = lst_tr_col[which];
			break;
		case 9:
			c_pa = (which == 0) ? "" : "c";
			break;
		case 10:
			them_se = which;
			break;
		}
		// Saved on every choice, play and stop included, so the preferences always match the
		// fields.
		getSharedPreferences("twr", MODE_PRIVATE).edit().putString("c_pa", c_pa).putInt("them_se", them_se)
				.putString("name_tr_db", name_tr_db).putString("name_cu", name_cu)
				.putString("name_tr_db_tr", name_tr_db_tr).putString("name_cu_tr", name_cu_tr).commit();
		// Page style and theme are read when the activity is created, so ids 9 and 10 rebuild it;
		// the other ids only redraw.
		if (id >= 9)
			recreate();
		else
			pv.invalidate();
	}

	public void update_qari(int qari, int x, boolean play) {
		pv.qari = qari;
		pv.load_data();
		if (play)
			pv.startPlay();
	}

	// true when the surah file is there or restored from the cache; else it is queued and Page plays it when it lands
	public boolean file_exist_download(String file) {
		int id = pv.page_data[pv.id_tanafos_page].ID_NEW;
		if (new File(file).exists() || load_online(file, "tab_mp3", id, pv.qari, "") > 0)
			return true;
		// The remote path mirrors the local one: sd_path + "a/b.mp3" is fetched from site_path +
		// "a/b.mp3" and cached under tab_mp3 by ayah id and reciter.
		thr_dlr.add_2_download(site_path + file.substring(sd_path.length()), file, "tab_mp3", id, pv.qari, 2);
		return false;
	}

	public void tamrin_simple() {
		Page.rpage_data d = pv.page_data[pv.id_tanafos_page];
		// Deleted first, so a failed extraction leaves no reference features from an earlier ayah
		// behind.
		new File(sd_path + "fet.fet").delete();
		// Pack entries count from 0 and ayah ids from 1, hence ID_NEW - 1, read from the pack of
		// the ayah's joze.
		load_file_single_file(sd_path + "sys/Part_A" + d.joze + ".FWF", sd_path + "fet.fet", d.ID_NEW - 1);
		Intent rec_active = new Intent(this, Voicer.class);
		Bundle b = new Bundle();
		// top is true when the ayah's line lies in the lower half of the screen.
		b.putBoolean("top", (d.st_y - 1) * pv.getHeight() / 15 - pv.pos_scrol > dis_hight / 2);
		b.putInt("id", d.ID_NEW);
		b.putInt("id_joze", d.joze);
		b.putFloat("mic_sen", 1);
		b.putString("sd_path", sd_path);
		rec_active.putExtras(b);
		startActivityForResult(rec_active, 1);
	}

	// the text of an ayah in column of tab_ayeh of sd_path + "sys/" + db; "" when absent
	public String get_value(int soreh, int ayah, String column, String db) {
		String ret = "";
		try {
			SQLiteDatabase d = SQLiteDatabase.openDatabase(sd_path + "sys/" + db, null, SQLiteDatabase.OPEN_READONLY);
			// column goes into the SQL text as written, because a column name cannot be a bound
			// parameter; a missing database or column gives "".
			Cursor c = d.rawQuery("SELECT " + column + " FROM tab_ayeh WHERE id_soreh=? AND id_ayeh=?",
					new String[]{String.valueOf(soreh), String.valueOf(ayah)});
			if (c.moveToFirst() && !c.isNull(0))
				ret = c.getString(0);
			c.close();
			d.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// the word at x (0..700, right to left) on line y (1..15) of page; its bounds go to pv.st_x_w and pv.en_x_w
	public String get_word_tap(int page, int x, int y) {
		String ret = "";
		try {
			SQLiteDatabase d = SQLiteDatabase.openDatabase(sd_path + "sys/Eghra_db.sqlite", null, SQLiteDatabase.OPEN_READONLY);
			// Positions run right to left, so a word's st_x is its larger edge, and a tap at x
			// matches when en_x ≤ x ≤ st_x.
			Cursor c = d.rawQuery("SELECT word, st_x, en_x FROM tab_word WHERE npage=? AND nline=? AND st_x>=? AND en_x<=?",
					new String[]{String.valueOf(page), String.valueOf(y), String.valueOf(x), String.valueOf(x)});
			if (c.moveToFirst()) {
				ret = c.getString(0);
				pv.st_x_w = c.getInt(1);
				pv.en_x_w = c.getInt(2);
			}
			c.close();
			d.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// the word's translation from the translation service named by R.string.translate_path; "" on failure
	public String trs_google(String word) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(getString(R.string.translate_path)
					+ URLEncoder.encode(word, "UTF-8")).openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(3000);
			BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
			String tr = br.readLine();
			br.close();
			c.disconnect();
			// Only the first line of the response is used; an empty response gives "", and so does
			// any failure, including a timeout of 2 s to connect or 3 s to read.
			return (tr == null) ? "" : tr;
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Writes entry index (from 0) of a pack to out. A pack is: entry count (4 bytes), then per entry its offset
	 * from the start of the pack and its length (4 bytes each), then the data; all little-endian. An entry of
	 * length 0 is absent.
	 */
	public boolean load_file_single_file(String pack, String out, int index) {
		try {
			RandomAccessFile f = new RandomAccessFile(pack, "r");
			try {
				// RandomAccessFile reads big-endian, so reverseBytes turns the stored
				// little-endian values around: bytes 05 00 00 00 read as 0x05000000 and become 5.
				if (index < 0 || index >= Integer.reverseBytes(f.readInt()))
					return false;
				// Example: entry 1's offset and length sit at byte 4 + 8 = 12, after the count and
				// entry 0's pair.
				f.seek(4 + index * 8L);
				int st = Integer.reverseBytes(f.readInt());
				byte[] b = new byte[Integer.reverseBytes(f.readInt())];
				if (b.length == 0)
					return false;
				f.seek(st);
				f.readFully(b);
				copy(new ByteArrayInputStream(b), out);
				return true;
			} finally {
				f.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * One handle, opened on first use and shared by all tables; synchronized so concurrent callers
	 * get the same handle. Every call makes sure the table exists.
	 */
	private synchronized SQLiteDatabase db_online(String tab) {
		if (db_online == null)
			db_online = SQLiteDatabase.openOrCreateDatabase(sd_path + "online.db", null);
		db_online.execSQL("CREATE TABLE IF NOT EXISTS " + tab + " (id INTEGER, tag INTEGER, data BLOB, path TEXT)");
		return db_online;
	}

	// keeps file's content under (id, tag) in table tab; a file too large for a cursor row stays on disk
	public void save_online(String file, String tab, int id, int tag) {
		try {
			File f = new File(file);
			ContentValues v = new ContentValues();
			v.put("id", id);
			v.put("tag", tag);
			// Files under 1000000 bytes go into the row as a blob; larger ones are copied to
			// sd_path + "online/" + tab_id_tag, and only that path is stored.
			if (f.length() < 1000000) {
				byte[] b = new byte[(int) f.length()];
				RandomAccessFile r = new RandomAccessFile(f, "r");
				r.readFully(b);
				r.close();
				v.put("data", b);
			} else {
				String keep = sd_path + "online/" + tab + "_" + id + "_" + tag;
				copy(new FileInputStream(f), keep);
				v.put("path", keep);
			}
			SQLiteDatabase db = db_online(tab);
			// Delete then insert keeps one row per (id, tag), so saving again replaces the old
			// copy.
			db.delete(tab, "id=? AND tag=?", new String[]{String.valueOf(id), String.valueOf(tag)});
			db.insert(tab, null, v);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// writes what save_online kept to file (nothing when file is ""); returns its row id, -1 when absent
	public int load_online(String file, String tab, int id, int tag, String x) {
		int row = -1;
		Cursor c = db_online(tab).rawQuery("SELECT rowid, data, path FROM " + tab + " WHERE id=? AND tag=?",
				new String[]{String.valueOf(id), String.valueOf(tag)});
		try {
			if (c.moveToFirst()) {
				if (file.length() > 0)
					copy(c.isNull(2) ? new ByteArrayInputStream(c.getBlob(1)) : new FileInputStream(c.getString(2)), file);
				row = c.getInt(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return row;
	}

	public void del_on_line(String tab, int rowid) {
		db_online(tab).delete(tab, "rowid=?", new String[]{String.valueOf(rowid)});
	}

	private void copy(InputStream in, String out) throws IOException {
		// Makes the target's folders first, so a path in a folder that doesn't exist yet can still
		// be written.
		new File(out).getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(out);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0)
			os.write(buffer, 0, len);
		os.close();
		in.close();
	}
}
