/*
 * Tests Main's ayah menu: playback that follows ayahs across a page turn, seeking, downloading a
 * missing surah, repeats, reciter rotation, translations and word lookup. Every media source
 * reports one hour, so no player ends by itself, and the data gives each ayah 3 s. Idling the
 * looper by multiples of 3 s therefore walks the selection through the ayahs. Each test opens Main
 * through MainPageTest.open and draws one frame before touching the page. files makes empty audio
 * files under sd_path so no download is needed.
 */
package com.dorridex.way.SoroushIman;

import static com.dorridex.way.SoroushIman.MainPageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/** The ayah menu, translations, recitation and word lookup. Each ayah of the data lasts 3 s. */
@RunWith(RobolectricTestRunner.class)
public class MainPlayTest {
	HttpServer server;
	ActivityController<Main> c;
	Main m;

	@Before public void start() {
		// MediaInfo takes the duration (3600000 ms) and the preparation delay (0).
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(3600000, 0));
		c = open();
		m = c.get();
		draw(m);
	}

	@After public void stop() {
		if (server != null) server.stop(0);
	}

	/**
	 * Parent folders are made first; the shadow player needs only the path, not audio content.
	 */
	void files(String... names) throws Exception {
		for (String n : names) {
			new File(m.sd_path + n).getParentFile().mkdirs();
			new File(m.sd_path + n).createNewFile();
		}
	}

	@Test public void playFollowsTheAyahsAndTurnsToTheNextPage() throws Exception {
		files("husary/1.mp3", "husary/2.mp3");
		// Item 0 is play; -1 clicks no list choice.
		menu(m, 0, -1);
		assertEquals(m.sd_path + "husary/1.mp3", m.pv.file_play);
		// At 4 s the first ayah (3 s) has ended and entry 1 is selected, with the player still
		// going.
		idle(4000);
		assertEquals(1, m.pv.id_tanafos_page);
		assertTrue(m.pv.player.isPlaying());
		// 20 s more passes the last ayah of page 1, and the next page plays its own surah file.
		idle(20000);
		draw(m);
		assertEquals(2, m.pv.id_page);
		assertEquals(m.sd_path + "husary/2.mp3", m.pv.file_play);
		assertTrue(m.pv.player.isPlaying());
	}

	@Test public void playGoesOnWhenTheSeekLandsOnTheFrameBefore() throws Exception {
		files("husary/1.mp3");
		// as a real player does with an mp3: the seek lands on the 26 ms frame that holds the offset
		m.pv.player = new MediaPlayer() {
			@Override public void seekTo(int ms) {
				super.seekTo(ms - ms % 26);
			}
		};
		// The shadow completes each seek 26 ms after it is asked for.
		shadowOf(m.pv.player).setSeekDelay(26);
		// With entry 1 selected, playback starts inside 1.mp3 at that ayah's offset.
		tap(m, 1);
		menu(m, 0, -1);
		idle(4000);
		// Reaching entry 2 by 4 s shows playback carried on although the seek landed a little
		// early.
		assertEquals(2, m.pv.id_tanafos_page);
		assertTrue(m.pv.player.isPlaying());
	}

	@Test public void missingSurahIsDownloadedAndPlaybackStartsByItself() throws Exception {
		server = StartScreenTest.serve(8080, new File("stubs/site"));
		menu(m, 0, -1);
		// Nothing plays until the surah file has arrived.
		assertFalse(m.pv.player.isPlaying());
		// thr_dlr hands the landed file back to the main looper 100 ms later
		StartScreenTest.until(() -> { idle(50); return m.pv.player.isPlaying(); });
		assertEquals(m.sd_path + "husary/1.mp3", m.pv.file_play);
		assertArrayEquals(Files.readAllBytes(new File("stubs/site/husary/1.mp3").toPath()),
				Files.readAllBytes(new File(m.pv.file_play).toPath()));
	}

	@Test public void leavingWhileTheSurahDownloadsStartsNoPlayback() throws Exception {
		server = StartScreenTest.serve(8080, new File("stubs/site"));
		shadowOf(m.pv.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		menu(m, 0, -1);
		// The selected entry's id is the cache key the download is stored under.
		int id = m.pv.page_data[m.pv.id_tanafos_page].ID_NEW;
		c.pause().stop().destroy();
		// the file lands after the page has gone; its follow-up must not reach the released player
		StartScreenTest.until(() -> { idle(50); return m.load_online("", "tab_mp3", id, m.pv.qari, "") > 0; });
		idle(500);
		assertFalse(new File(m.sd_path + "husary/1.mp3").exists());
	}

	@Test public void repeatPlaysEachAyahNTimes() throws Exception {
		files("husary/1.mp3");
		// Item 2 sets repeats, choice 1 giving two recitations: 0 to 3 s, a 300 ms pause, then 3.3
		// to 6.3 s. So at 4 s entry 0 is on its second turn, and at 6.5 s entry 1 is selected.
		menu(m, 2, 1);
		menu(m, 0, -1);
		idle(4000);
		assertEquals(0, m.pv.id_tanafos_page);
		assertEquals(2, m.pv.cnt_loop);
		idle(2500);
		assertEquals(1, m.pv.id_tanafos_page);
	}

	@Test public void leavingInTheRepeatsPauseOrWhileTheScoreBarRunsEndsThem() throws Exception {
		files("husary/1.mp3");
		// a released player throws, as on a device
		shadowOf(m.pv.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		menu(m, 2, 1);
		menu(m, 0, -1);
		idle(2900); // the ayah ends: 300 ms pause before it is recited again
		assertEquals(2, m.pv.cnt_loop);
		// and recite-after-me's score bar starts
		m.pv.rec_a_p = true;
		// Result code 220 with result_sehat 20 is the shape of a scored take from Voicer.
		m.onActivityResult(1, 220, new Intent().putExtra("result_sehat", 20));
		draw(m);
		c.pause().stop().destroy();
		// The test passes if the bar's stepping after destroy throws nothing.
		for (int k = 0; k < 150; k++) { // the bar steps at most every 50 ms of wall time
			Thread.sleep(10);
			idle(10);
		}
	}

	@Test public void reciterRotationRecitesTheAyahWithEachReciter() throws Exception {
		files("shatri/1.mp3", "kabiri/1.mp3", "balayev/1.mp3");
		// Item 6 turns on reciter rotation.
		menu(m, 6, -1);
		menu(m, 0, -1);
		String heard = m.pv.file_play;
		// Every 3 s the ayah ends and the next reciter's file plays. After three reciters the
		// fourth turn is back to the first, now on entry 1.
		for (int i = 0; i < 3; i++) {
			idle(3000);
			heard += " " + m.pv.file_play;
		}
		assertEquals((m.sd_path + "shatri/1.mp3 " + m.sd_path + "kabiri/1.mp3 " + m.sd_path + "balayev/1.mp3 "
				+ m.sd_path + "shatri/1.mp3"), heard);
		assertEquals(1, m.pv.id_tanafos_page);
	}

	@Test public void chosenTranslationsShowInTheBoxAndOnThePage() throws Exception {
		Files.copy(new File("stubs/site/sys/Eghra_db.sqlite").toPath(), new File(m.sd_path + "sys/Eghra_db.sqlite").toPath());
		// Items 7 and 8 pick the two translations: one is shown in the box (tr_en), the other on
		// the page.
		menu(m, 7, 1);
		menu(m, 8, 2);
		draw(m);
		// idle(0) runs the posted recreate.
		idle(0);
		// Page recreated the activity to show the box
		m = c.get();
		draw(m);
		assertEquals(View.VISIBLE, m.trs_tx.getVisibility());
		assertEquals(m.get_value(1, 1, "tr_en", "Eghra_db.sqlite"), m.trs_tx.getText().toString());
		assertEquals("day", m.trs_tx.getText().toString());
		assertEquals("روز", m.pv.tr_data_tr);
	}

	@Test public void longTouchOnAWordShowsTheStandInsTranslation() throws Exception {
		Files.copy(new File("stubs/site/sys/Eghra_db.sqlite").toPath(), new File(m.sd_path + "sys/Eghra_db.sqlite").toPath());
		server = translate.TranslateStub.start("stubs/translate/words.txt", 8088);
		touch(m, MotionEvent.ACTION_DOWN, 150, (5 - 0.5f) * m.pv.getHeight() / 15);
		idle(320);
		assertEquals("يوم", m.pv.word);
		assertEquals(20, m.pv.en_x_w);
		assertEquals(680, m.pv.st_x_w);
		assertTrue(draw(m).contains("day"));
	}
}
