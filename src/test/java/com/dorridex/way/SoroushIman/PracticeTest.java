/*
 * Runs the practice path end to end. Main starts Voicer for the selected ayah; Voicer reads
 * microphone samples supplied through ShadowAudioRecord and scores them; its result goes back to
 * Main, whose page view animates a score bar. main() first downloads voice-recognition part 1 from
 * the site on port 8080 as a user would. take() plays a recording through the microphone source
 * with noise padding and waits for Voicer to finish. bar() advances wall time and looper time
 * together, because the bar depends on both. A synthetic voice tests native saveauto on its own.
 */
package com.dorridex.way.SoroushIman;

import static com.dorridex.way.SoroushIman.MainPageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Practice (Main.tamrin_simple -> Voicer -> MFCC_DTW + native saveauto -> score bar) on voice-recognition
 * part 1 as the user downloads it from the site, with takes made as the README says (src/test/resources/takes).
 * The selected ayah 1:1 is the word يوم ("day").
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	// a "recitation": 150 ms vowels given by their formants (F1, F2)
	static final int[][] VOWELS = {{700, 1200}, {300, 2300}, {500, 900}, {400, 2000}, {700, 1200}, {350, 800}, {600, 1700}, {300, 2300}};

	/** 16 kHz voice at pitch f0: harmonics shaped by each vowel's formants. */
	static short[] voice(int[][] vowels, double f0) {
		// Each sample sums harmonics of f0 below 7000 Hz. At f0 130 that is h = 1 to 53, since 53
		// * 130 = 6890. Each harmonic is weighted by a Gaussian of width 150 Hz around F1, plus
		// 0.6 times one of width 200 Hz around F2, plus a 0.02 floor. The sum is scaled by 6000.
		short[] s = new short[vowels.length * 2400];
		for (int n = 0; n < s.length; n++) {
			int[] v = vowels[n / 2400];
			double x = 0;
			for (int h = 1; h * f0 < 7000; h++)
				x += (Math.exp(-Math.pow((h * f0 - v[0]) / 150, 2)) + 0.6 * Math.exp(-Math.pow((h * f0 - v[1]) / 200, 2)) + 0.02)
						* Math.sin(2 * Math.PI * h * f0 * n / 16000);
			s[n] = (short) (x * 6000);
		}
		return s;
	}

	/** A take of src/test/resources/takes: raw 16 kHz mono 16-bit little-endian PCM. */
	static short[] said(String word) throws IOException {
		byte[] b = Files.readAllBytes(new File("src/test/resources/takes/" + word + ".raw").toPath());
		// Two bytes per sample; an odd trailing byte is not read.
		short[] s = new short[b.length / 2];
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	/** Raw 16-bit little-endian PCM: lead samples of background noise, pcm over noise, then tail samples of noise. */
	static byte[] raw(short[] pcm, int lead, int tail) {
		// Seed 1 makes the noise identical on every run. Gaussian noise with standard deviation
		// 100 is added across the whole span, under pcm too.
		Random r = new Random(1);
		ByteBuffer b = ByteBuffer.allocate(2 * (lead + pcm.length + tail)).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < lead + pcm.length + tail; i++)
			b.putShort((short) ((i >= lead && i - lead < pcm.length ? pcm[i - lead] : 0) + r.nextGaussian() * 100));
		return b.array();
	}

	/** The user downloads voice-recognition part 1 (download list, item 2, parts 1 to 1) from the site, then opens the Quran. */
	static Main main() throws Exception {
		StartScreenTest.registered();
		SoroushIman s = StartScreenTest.start();
		HttpServer site = StartScreenTest.serve(8080, new File("stubs/site"));
		try {
			// Download list item 2, parts 1 to 1, must yield sys/Part_A1.FWF. The finally frees
			// port 8080 even if it fails.
			StartScreenTest.download(s, new File("stubs/site"), 2, 1, 1, "sys/Part_A1.FWF");
		} finally {
			site.stop(0);
		}
		s.findViewById(R.id.quranBtn).performClick();
		return Robolectric.buildActivity(Main.class, shadowOf(s).getNextStartedActivity()).setup().get();
	}

	/** Voicer, as Main started it for the selected ayah, records pcm from the microphone; its result goes back to Main. */
	static ShadowActivity take(Main m, short[] pcm) throws Exception {
		// The intent Main started for a result; it must target Voicer.
		Intent i = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(Voicer.class.getName(), i.getComponent().getClassName());
		// lead and tail count samples: 8000 (0.5 s) of noise before and 32000 (2 s) after.
		final byte[] mic = raw(pcm, 8000, 32000);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int pos = 0;

			@Override public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				for (int k = 0; k < len; k++, pos++)
					buf[off + k] = pos < mic.length ? mic[pos] : mic[pos % 16000]; // then background noise
				// The 5 ms pause per read paces the recording thread.
				try { Thread.sleep(5); } catch (InterruptedException e) { }
				return len;
			}
		});
		Voicer v = Robolectric.buildActivity(Voicer.class, i).setup().get();
		// Up to 300 rounds of 10 ms wall time and 100 ms looper time.
		for (int k = 0; k < 300 && !v.isFinishing(); k++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(v.isFinishing());
		ShadowActivity sv = shadowOf(v);
		// Delivers Voicer's code and intent to Main as its activity result.
		shadowOf(m).receiveResult(i, sv.getResultCode(), sv.getResultIntent());
		return sv;
	}

	/** Lets the score bar run (Page polls every 10 ms, steps at most every 50 ms of wall time) until sehater reaches to. */
	static void bar(Main m, int to) throws Exception {
		draw(m); // as the screen would after Main's invalidate: this starts the score bar
		// Gives up after 1000 rounds, about 10 s of wall time.
		for (int k = 0; k < 1000 && m.pv.sehater != to; k++) {
			Thread.sleep(10);
			idle(10);
		}
		assertEquals(to, m.pv.sehater);
	}

	@Test @Config(qualifiers = "fa")
	public void rightTakeScoresHighAnimatesTheBarReplaysAndEncourages() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		final List<MediaPlayer> players = new ArrayList<>();
		// Keeps every player created, so the encouragement player can be found after the replay.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
		Main m = main();
		m.tamrin_simple();
		ShadowActivity v = take(m, said("day"));
		// 220 is the result code a scored take returns.
		assertEquals(220, v.getResultCode());
		int score = v.getResultIntent().getIntExtra("result_sehat", -1);
		assertTrue("score " + score, score > 70);
		assertEquals(score, m.pv.sehat);
		// sehater is still 0: the bar has not stepped before a frame is drawn.
		assertEquals(0, m.pv.sehater);
		bar(m, 5);
		// a tap on the bar's edge replays the take
		touch(m, MotionEvent.ACTION_DOWN, 2, 2);
		touch(m, MotionEvent.ACTION_UP, 2, 2);
		assertEquals(DataSource.toDataSource(m.sd_path + "user.wav"), shadowOf(m.pv.player).getDataSource());
		assertTrue(m.pv.player.isPlaying());
		// After the replay, the bar runs to its end, -1.
		bar(m, -1);
		MediaPlayer sound = players.get(players.size() - 1); // then an encouragement sound from seaf/
		assertNotSame(m.pv.player, sound);
		assertTrue(sound.isPlaying());
	}

	@Test public void reciteAfterMeRepeatsAnotherWordAndMovesOnWithTheRightOne() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Main m = main();
		new File(m.sd_path + "husary").mkdirs();
		new File(m.sd_path + "husary/1.mp3").createNewFile();
		menu(m, 4, -1);
		idle(3100); // the reciter recites the ayah (3 s), then stops for the user's turn
		assertFalse(m.pv.player.isPlaying());
		// A take of another word scores 70 or less; after the bar, the selection stays on entry 0
		// for another turn.
		int score = take(m, said("light")).getResultIntent().getIntExtra("result_sehat", -1);
		assertTrue("score " + score, score <= 70);
		bar(m, -1);
		assertEquals(0, m.pv.id_tanafos_page);
		idle(3400); // the reciter recites it again
		assertFalse(m.pv.player.isPlaying());
		take(m, said("day"));
		assertTrue("score " + m.pv.sehat, m.pv.sehat > 70);
		bar(m, -1);
		// The right word moves the selection on to entry 1.
		assertEquals(1, m.pv.id_tanafos_page);
	}

	@Test public void missingPartEndsWithoutScore() throws Exception {
		// open() skips the download, so part 1 is absent.
		Main m = open().get();
		new File(m.sd_path + "fet.fet").getParentFile().mkdirs();
		Files.write(new File(m.sd_path + "fet.fet").toPath(), new byte[26 * 50]); // an old take's reference
		m.tamrin_simple();
		ShadowActivity v = take(m, said("day"));
		// Voicer cancels without a score and shows this toast.
		assertEquals(Activity.RESULT_CANCELED, v.getResultCode());
		assertFalse(v.getResultIntent().hasExtra("result_sehat"));
		assertEquals("\u0644\u0637\u0641\u0627 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0645\u062a\u0635\u0644 \u0634\u0648\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f",
				ShadowToast.getTextOfLatestToast());
		// The bar never ran: sehater is -1.
		assertEquals(-1, m.pv.sehater);
	}

	@Test public void nativeSaveautoCleansAndKeepsTheVoicedFrames() throws Exception {
		String d = tmp.getRoot().getPath() + "/";
		Files.write(new File(d + "tmp.rec").toPath(), raw(voice(VOWELS, 130), 8000, 8000));
		// save_for_play turns the raw tmp.rec into user.wav. saveauto writes clean.wav and fw.rec
		// and returns its frame count as a string.
		new MFCC_DTW().save_for_play(d + "tmp.rec", d + "user.wav", 0);
		int n = Integer.parseInt(new Voicer().saveauto(d + "user.wav", d + "clean.wav", d + "fw.rec"));
		// fw.rec holds 320 bytes for each frame counted.
		assertEquals(n * 320, new File(d + "fw.rec").length());
		// Eight 150 ms vowels give 8 * 15 = 120 frames, and the count may differ by 2.
		assertTrue("frames " + n, Math.abs(n - VOWELS.length * 15) <= 2);
		byte[] w = Files.readAllBytes(new File(d + "clean.wav").toPath());
		assertEquals(new File(d + "user.wav").length(), w.length);
		// After the 44-byte WAV header, the first 7000 samples of the 8000-sample noise lead must
		// be zero.
		for (int i = 44; i < 44 + 2 * 7000; i++)
			assertEquals("background noise removed", 0, w[i]);
	}
}
