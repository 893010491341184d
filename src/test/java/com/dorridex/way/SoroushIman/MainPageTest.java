/*
 * Tests Main, the Quran page screen, and its page view pv under Robolectric. The static helpers
 * are shared with MainPlayTest and PracticeTest. They open Main the way the start screen's Quran
 * button does, draw one frame of pv onto a recording Canvas, and turn page coordinates into
 * touches, in a page 700 units wide and 15 lines tall. Tests cover where a page image comes from:
 * the local pack sys/pages_2.FWI, or a download through thr_dlr from an HttpServer on port 8080
 * serving stubs/site. They also cover the cache behind save_online and load_online, drag flips
 * that wrap at 1 and 604, selection with scrolling, and the orientation dialog.
 */
package com.dorridex.way.SoroushIman;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Quran page, its flips, selection and the orientation menu. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
	/**
	 * Holds a small site with a broken page, for the fetch-failure test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;

	@After public void stop() {
		// Stopping the server frees port 8080 for the next test.
		if (server != null) server.stop(0);
	}

	/** Main as SoroushIman's Quran button opens it, behind the registration gate. */
	static ActivityController<Main> open() {
		StartScreenTest.registered();
		SoroushIman s = StartScreenTest.start();
		s.findViewById(R.id.quranBtn).performClick();
		// setup runs create through resume, which lays out pv at its real size.
		return Robolectric.buildActivity(Main.class, shadowOf(s).getNextStartedActivity()).setup();
	}

	static void idle(long ms) {
		// Advances only the main looper's clock, running what was posted within ms; background
		// threads get no wall time from this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** One frame of the page (the host draws none); returns its texts and the descriptions of its bitmaps. */
	static List<String> draw(Main m) {
		final List<String> seen = new ArrayList<>();
		// The Canvas is sized to pv. Its overrides record each bitmap's shadow description and
		// each text before drawing, so tests can check what a frame used without reading pixels.
		m.pv.draw(new Canvas(Bitmap.createBitmap(m.pv.getWidth(), m.pv.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
				seen.add(shadowOf(b).getDescription());
				super.drawBitmap(b, src, dst, p);
			}
			@Override public void drawText(String t, float x, float y, Paint p) {
				seen.add(t);
				super.drawText(t, x, y, p);
			}
		});
		return seen;
	}

	static void touch(Main m, int action, float x, float y) {
		m.pv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Taps entry i of the page on its first line. */
	static void tap(Main m, int i) {
		Page.rpage_data d = m.pv.page_data[i];
		// The point is 5 units left of the entry's start x and half a line above its start line.
		// For example, in a 320 by 750 px view with st_x 300 and st_y 2: x = 295 * 320 / 700 ≈
		// 134.9 and y = 1.5 * 750 / 15 = 75.
		float x = (d.st_x - 5) * m.pv.getWidth() / 700f, y = (d.st_y - 0.5f) * m.pv.getHeight() / 15;
		touch(m, MotionEvent.ACTION_DOWN, x, y);
		touch(m, MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the selected ayah, clicks item of its menu and, when which >= 0, that choice of the item's list. */
	static void menu(Main m, int item, int which) {
		// A tap on the already-selected ayah opens its popup menu.
		tap(m, m.pv.id_tanafos_page);
		ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.v_tracks);
		// Menu items are counted from child 1 of v_tracks, so item 0 is child 1.
		items.getChildAt(item + 1).performClick();
		if (which >= 0)
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
	}

	/** Drags across the page, lets the flip run and returns the next frame. */
	static List<String> drag(Main m, float from, float to) {
		// Four equal moves give the view the intermediate positions a finger would. The 5 s idle
		// lets the flip animation finish.
		touch(m, MotionEvent.ACTION_DOWN, from, 400);
		for (int i = 1; i <= 4; i++)
			touch(m, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 400);
		touch(m, MotionEvent.ACTION_UP, to, 400);
		idle(5000);
		return draw(m);
	}

	static String description(String file) {
		// The prefix Robolectric's shadow gives a bitmap decoded from a file; draw's record adds
		// its position and size.
		return "Bitmap for file:" + file;
	}

	@Test public void pageOneShowsFromTheLocalPack() throws Exception {
		Main m = open().get();
		new File(m.sd_path + "sys").mkdirs();
		// a 320 px wide page reads the size-2 pack
		String pack = m.sd_path + "sys/pages_2.FWI";
		Files.copy(new File("stubs/site/sys/pages_2.FWI").toPath(), new File(pack).toPath());
		String frame = String.join("\n", draw(m));
		// The frame drew the bitmap decoded from page.led at the origin.
		assertTrue(frame, frame.contains(description(m.sd_path + "page.led") + " at (0,0) with width 70 and height 122"));
		assertEquals(1, m.pv.last_load_page);
		// page.led is gone after the frame is drawn.
		assertFalse(new File(m.sd_path + "page.led").exists());
		// entry 0 is page 1's image; there are 604 entries
		File out = new File(m.sd_path + "entry");
		// Copies entry n of the pack to out and returns true.
		assertTrue(m.load_file_single_file(pack, out.getPath(), 0));
		assertArrayEquals(Files.readAllBytes(new File("stubs/site/online/page_2/1.led").toPath()), Files.readAllBytes(out.toPath()));
		// 604 is one past the last entry, so the call returns false.
		assertFalse(m.load_file_single_file(pack, out.getPath(), 604));
	}

	/** An image made for this screen needs no scaling; drawn with real pixels. */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test public void pageImageOfTheViewsOwnSizeShows() throws Exception {
		Main m = open().get();
		Bitmap page = Bitmap.createBitmap(m.pv.getWidth(), m.pv.getHeight(), Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		page.compress(Bitmap.CompressFormat.PNG, 100, png);
		// a pack of one entry, page 1
		ByteBuffer pack = ByteBuffer.allocate(12 + png.size()).order(ByteOrder.LITTLE_ENDIAN);
		// Little-endian layout: entry count 1, then the entry's offset and length, then the PNG
		// bytes. The offset is 12 because the header is three 4-byte ints.
		pack.putInt(1).putInt(12).putInt(png.size()).put(png.toByteArray());
		new File(m.sd_path + "sys").mkdirs();
		Files.write(new File(m.sd_path + "sys/pages_2.FWI").toPath(), pack.array());
		m.pv.draw(new Canvas(page));
		// A blue pixel next to the bottom-left corner shows the image filled the whole view
		// without scaling.
		assertEquals(Color.BLUE, page.getPixel(2, m.pv.getHeight() - 2));
	}

	@Test public void missingPackFetchesThePageThroughThrDlrAndDrawsIt() throws Exception {
		final Main m = open().get();
		server = StartScreenTest.serve(8080, new File("stubs/site"));
		// Without a pack, the first frame shows no page image.
		assertFalse(String.join("\n", draw(m)).contains("page.led"));
		// thr_dlr hands the landed page back to the main looper 100 ms later
		StartScreenTest.until(() -> { idle(50); return m.load_online("", "tab_page", 1, 2, "") > 0; });
		idle(200);
		File got = new File(m.sd_path + "got.led");
		// With a path, load_online also copies the cached bytes to it.
		m.load_online(got.getPath(), "tab_page", 1, 2, "");
		assertArrayEquals(Files.readAllBytes(new File("stubs/site/online/page_2/1.led").toPath()), Files.readAllBytes(got.toPath()));
		assertTrue(String.join("\n", draw(m)).contains(description(m.sd_path + "page.led")));
	}

	@Test public void anItemAskedForBeforeTheLastFollowUpWaitsForIt() throws Exception {
		server = StartScreenTest.serve(8080, new File("stubs/site"));
		final Main m = open().get();
		StartScreenTest.until(() -> m.load_online("", "tab_sys", 1, 0, "") > 0);
		Thread.sleep(100);
		// the page is asked for before the database's follow-up moves it into place
		draw(m);
		idle(200);
		// Full length shows the database was moved into place whole, even though the page was
		// asked for meanwhile.
		assertEquals(new File("stubs/site/sys/Eghra_db.sqlite").length(), new File(m.sd_path + "sys/Eghra_db.sqlite").length());
		StartScreenTest.until(() -> { idle(50); return m.load_online("", "tab_page", 1, 2, "") > 0; });
	}

	@Test public void aPageServedWithNoLengthIsReportedAndHoldsUpNoOther() throws Exception {
		final Main m = open().get();
		File site = tmp.newFolder();
		new File(site, "online/page_2").mkdirs();
		// Page 1 is an empty file on this site, while page 2 is real.
		new File(site, "online/page_2/1.led").createNewFile();
		Files.copy(new File("stubs/site/online/page_2/2.led").toPath(), new File(site, "online/page_2/2.led").toPath());
		server = StartScreenTest.serve(8080, site);
		ShadowToast.reset();
		draw(m);
		// Drawing page 1 reports the failed fetch with this toast.
		assertEquals("مشکل در دریافت", ShadowToast.getTextOfLatestToast());
		// Page 2 queued after the failure must still arrive, so the failure does not stall the
		// queue.
		m.thr_dlr.add_2_download(m.site_path + "online/page_2/2.led", m.sd_path + "page.led", "tab_page", 2, 2, 1);
		StartScreenTest.until(() -> m.load_online("", "tab_page", 2, 2, "") > 0);
	}

	@Test public void dragFlipsToNextAndPreviousPageWrapping() {
		Main m = open().get();
		draw(m);
		// A leftward drag from page 1 wraps back to 604. Rightward drags then go 604 to 1 to 2,
		// and page 2's first entry is surah 2.
		drag(m, 250, 100);
		assertEquals(604, m.pv.id_page);
		drag(m, 100, 250);
		assertEquals(1, m.pv.id_page);
		drag(m, 100, 250);
		assertEquals(2, m.pv.id_page);
		assertEquals(2, m.pv.page_data[0].id_soreh);
		drag(m, 250, 100);
		assertEquals(1, m.pv.id_page);
	}

	@Test public void curlLeavesTheCanvasStateOfTheParent() {
		Main m = open().get();
		draw(m);
		// Stopping mid-drag leaves a curl to draw.
		touch(m, MotionEvent.ACTION_DOWN, 100, 400);
		touch(m, MotionEvent.ACTION_MOVE, 150, 400);
		touch(m, MotionEvent.ACTION_MOVE, 200, 400);
		Canvas c = new Canvas(Bitmap.createBitmap(m.pv.getWidth(), m.pv.getHeight(), Bitmap.Config.ARGB_8888));
		// a parent saves its canvas before drawing a child and restores it after
		c.save();
		m.pv.draw(c);
		// A new Canvas starts with save count 1 and the parent's save makes it 2, so the view must
		// undo every save of its own.
		assertEquals(2, c.getSaveCount());
	}

	@Config(qualifiers = "land")
	@Test public void tapSelectsAnAyahAndScrollsItIntoView() {
		Main m = open().get();
		draw(m);
		// Scrolls to the top before the tap, so the expected scroll comes only from the selection.
		m.set_scrol(0);
		tap(m, 1);
		assertEquals(1, m.pv.id_tanafos_page);
		// One line above the entry's start line, in pixels. For example, st_y 3 on a 1500 px page
		// gives 2 * 1500 / 15 = 200. Both the ScrollView and pv.pos_scrol must hold it.
		int top = (m.pv.page_data[1].st_y - 1) * m.pv.getHeight() / 15;
		assertTrue(top > 0);
		assertEquals(top, m.sc.getScrollY());
		assertEquals(top, m.pv.pos_scrol);
	}

	@Test public void pageOverlayShowsSurahAndJuzAfterAFlip() {
		Main m = open().get();
		draw(m);
		List<String> frame = drag(m, 250, 100);
		// After wrapping back to page 604, the overlay draws the page number, the surah name and
		// the juz with its eighth.
		assertTrue(frame.toString(), frame.containsAll(List.of("604", "112-Al-Ikhlas", "Juz(30)   (8/8)")));
	}

	@Test public void twoFingerMoveOffersOrientationOnceAndAppliesLandscape() {
		Main m = open().get();
		draw(m);
		// Two pointers, the second at x 100, moving together; three such events must still open
		// one dialog.
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		pp[1].id = 1;
		pc[1].x = 100;
		for (int i = 0; i < 3; i++)
			m.pv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// Item 1 of the dialog is landscape.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m.getRequestedOrientation());
	}

	@Test public void cacheFindsWhatItKeptAndReportsWhatIsAbsent() throws Exception {
		Main m = open().get();
		// -1 means the cache holds nothing for table tab_mp3, id 7, size 3.
		assertEquals(-1, m.load_online("", "tab_mp3", 7, 3, ""));
		// larger than a cursor row may hold: the row points at a copy on disk
		byte[] data = new byte[2500000];
		data[data.length - 1] = 7;
		File big = new File(m.sd_path + "big");
		Files.write(big.toPath(), data);
		// The source is deleted right after saving, so the later read must come from the stored
		// copy.
		m.save_online(big.getPath(), "tab_mp3", 7, 3);
		big.delete();
		File back = new File(m.sd_path + "back");
		int row = m.load_online(back.getPath(), "tab_mp3", 7, 3, "");
		assertTrue(row > 0);
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		// The same id with size 4 is a different key.
		assertEquals(-1, m.load_online("", "tab_mp3", 7, 4, ""));
		// Rows are removed by the id load_online returned.
		m.del_on_line("tab_mp3", row);
		assertEquals(-1, m.load_online("", "tab_mp3", 7, 3, ""));
		assertFalse(m.load_file_single_file(m.sd_path + "sys/Part_A9.FWF", back.getPath(), 0));
		// With no database file present, get_value returns an empty string.
		assertEquals("", m.get_value(1, 1, "tr_en", "Eghra_db.sqlite"));
	}
}
