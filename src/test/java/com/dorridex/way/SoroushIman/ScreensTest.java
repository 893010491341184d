/*
 * Robolectric tests of three activities. Niaz pages prayer text, downloads a prayer's audio over a
 * connection that fails once, then plays it while the text follows the audio. Hfz plays the surah
 * recording segment for a range of pages. Picker shows its layout. The tests reuse
 * StartScreenTest's helpers to enter past the registration gate, start the start screen, serve
 * files over HTTP and pump the main looper until background threads have posted their results. A
 * server a test starts is kept in server, so stop frees its port after each test even when an
 * assertion fails.
 */
package com.dorridex.way.SoroushIman;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Prayers, memorisation test, picker. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Gives the Hfz test a fresh sd path per run, so no database or recording is left over from
	 * another test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;

	@After public void stop() {
		if (server != null) server.stop(0);
	}

	/**
	 * Fails with a NullPointerException when the id is absent from the activity's layout, and with
	 * a ClassCastException when it is not a TextView.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test public void niazShowsRecordsDownloadsAndFollowsAudio() throws Exception {
		StartScreenTest.registered();
		SoroushIman s = StartScreenTest.start();
		s.findViewById(R.id.niazBtn).performClick();
		// Niaz is built from the intent the menu button started, so it receives whatever extras
		// the start screen puts there.
		Niaz n = Robolectric.buildActivity(Niaz.class, shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals("نص الدعاء 1 المقطع 1", text(n, R.id.arbic_text));
		n.findViewById(R.id.next_txt).performClick();
		assertEquals("متن دعای 1 بخش 2", text(n, R.id.farsi_text));
		n.findViewById(R.id.prior_text).performClick();
		// The second prior starts on segment 1, and segment 1 is still shown afterwards. So
		// stepping back from the first segment leaves the text on segment 1.
		n.findViewById(R.id.prior_text).performClick();
		assertEquals("نص الدعاء 1 المقطع 1", text(n, R.id.arbic_text));

		// The first request for /Niaz/021.mp3 gets half the file and then a broken connection.
		// Every later request gets the whole file.
		server = StartScreenTest.serve(8080, new File("stubs/site"), "/Niaz/021.mp3");
		n.findViewById(R.id.e_doua).performClick();
		// List position 13 is prayer 21 (text 21 and file 021 are asserted), so position and
		// prayer number differ.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 13, 13);
		assertEquals(n.items[13], text(n, R.id.dua_titile));
		assertEquals("نص الدعاء 21 المقطع 1", text(n, R.id.arbic_text));
		// the network drops halfway: the user is told, and play offers the file again
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download is saved under sd_path plus Niaz/021.mp3. Once the failure toast is shown,
		// the half-received file must be gone.
		final File mp3 = new File(n.sd_path + "Niaz/021.mp3");
		StartScreenTest.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
		assertFalse(mp3.exists());
		n.findViewById(R.id.play).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the queued main-thread tasks lets the progress dialog appear before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(n.progressDialog.isShowing());
		StartScreenTest.until(() -> mp3.exists());
		assertEquals(new File("stubs/site/Niaz/021.mp3").length(), mp3.length());
		// The progress is counted in bytes, so a finished download ends exactly at the file
		// length.
		assertEquals(mp3.length(), n.progressDialog.getProgress());

		// Registers a 15000 ms length for exactly this file path, so the shadow player can prepare
		// it when play is pressed.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new MediaInfo(15000, 0));
		n.findViewById(R.id.play).performClick();
		// After 7000 ms of looper time the text has moved to segment 2. The timer reads 7 of 15
		// seconds, and the seek bar counts whole seconds, so it reads 7.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		assertEquals("نص الدعاء 21 المقطع 2", text(n, R.id.arbic_text));
		assertEquals("00:00:07", text(n, R.id.curent_time));
		assertEquals("00:00:15", text(n, R.id.all_time));
		assertEquals(7, ((SeekBar) n.findViewById(R.id.seekBar)).getProgress());
	}

	@Test public void hfzTestButtonPlaysItsSegment() throws Exception {
		// The trailing slash is needed because the activity joins relative paths such as
		// sys/Eghra_db.sqlite straight onto sd_path.
		String sd = tmp.getRoot().getPath() + "/";
		new File(sd + "sys").mkdirs();
		Hfz h = Robolectric.buildActivity(Hfz.class, new Intent().putExtra("sd_path", sd)).setup().get();
		h.azmon.performClick(); // before the database is downloaded: nothing, and no empty database for Main
		assertFalse(new File(sd + "sys/Eghra_db.sqlite").exists());
		Files.copy(new File("stubs/site/sys/Eghra_db.sqlite").toPath(), new File(sd + "sys/Eghra_db.sqlite").toPath());
		// Every data source gets a one-hour length, so seeking to any ayah time inside a recording
		// succeeds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(3600000, 0));
		h.start.setText("");
		h.azmon.performClick(); // an empty field: nothing
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(h.mediaPlayer).getState());
		// pages 3 to 5 begin with ayah 2:5, 12 s to 15 s into surah 2
		h.start.setText("3");
		h.end.setText("5");
		h.azmon.performClick();
		MediaPlayer p = h.mediaPlayer;
		// The recording is chosen per surah, as husary/<surah>.mp3 under the sd path.
		assertEquals(DataSource.toDataSource(h, Uri.parse(sd + "husary/2.mp3")), shadowOf(p).getDataSource());
		shadowOf(Looper.getMainLooper()).idle();
		// After idle the player has been prepared and seeked to ayah 2:5, at 12000 ms.
		assertEquals(12000, p.getCurrentPosition());
		// 15000 - 12000 - 1100 = 1900 ms of play brings it to 13900 ms, 1.1 s before the segment
		// end, and it is still playing. 200 ms later, at 14100 ms, it has been released (END). So
		// it stops in that window, about a second before 15 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000 - 12000 - 1100));
		assertTrue(p.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
	}

	@Test public void pickerShowsItsLayout() {
		Picker p = Robolectric.buildActivity(Picker.class).setup().get();
		// The first child of the content frame is the layout root. Its first child must be a
		// TextView holding the app name.
		android.view.ViewGroup start = (android.view.ViewGroup) ((android.view.ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(p.getString(R.string.app_name), ((TextView) start.getChildAt(0)).getText().toString());
	}
}
