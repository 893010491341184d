package com.dorridex.way.SoroushIman;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start screen, its gate and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	/**
	 * Serves as a throwaway site root for tests that write their own files to serve.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;

	@After public void stop() {
		if (server != null) server.stop(0);
	}

	/** A static file server for root on 127.0.0.1:port (the site, or the update host on port 80). */
	static HttpServer serve(int port, final File root) throws Exception {
		return serve(port, root, "");
	}

	/** As serve, but the connection drops halfway through the first answer for the path cut. */
	static HttpServer serve(int port, final File root, final String cut) throws Exception {
		// The cut path is held in a one-element array so the handler lambda can clear it. Only the
		// first request for that path is cut, and later requests for it get the whole file.
		final String[] drop = {cut};
		// A backlog of 0 asks for the system default. Binding a fixed port throws if an earlier
		// server still holds it, which is why every test's server is stopped.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", ex -> {
			// The request path is resolved under root, so /sys/Part_A1.FWF maps to
			// root/sys/Part_A1.FWF.
			File f = new File(root, ex.getRequestURI().getPath());
			// Missing files and directories get 404 with no body (length -1).
			if (!f.isFile()) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
			// The declared length is the full size even for a cut answer, so the client sees the
			// body end early.
			ex.sendResponseHeaders(200, f.length());
			if (ex.getRequestURI().getPath().equals(drop[0])) {
				drop[0] = "";
				// The cast applies before the division, so a 1001-byte file sends 1001 / 2 = 500
				// bytes.
				ex.getResponseBody().write(Files.readAllBytes(f.toPath()), 0, (int) f.length() / 2);
				ex.getResponseBody().flush();
				// Throwing out of the handler leaves the exchange unfinished, so the server closes
				// the connection short of the declared length.
				throw new java.io.IOException("the network drops");
			}
			// try-with-resources closes the body after the copy, which completes the exchange.
			try (OutputStream o = ex.getResponseBody()) { Files.copy(f.toPath(), o); }
		});
		s.start();
		return s;
	}

	/** What a successful registration leaves behind (tests begin behind the gate). */
	static void registered() {
		Application app = RuntimeEnvironment.getApplication();
		// The secure ANDROID_ID is set to the same dev1 stored as dev_id, so the stored
		// registration and the device agree.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		app.getSharedPreferences("twr", 0).edit().putBoolean("registered", true).putString("dev_id", "dev1")
				.putString("reg_id", "12345678901234").commit();
		// Granting every permission lets menu buttons start their activities instead of first
		// asking for permissions.
		shadowOf(app).grantPermissions(SoroushIman.ALL_PERMISSIONS);
	}

	static SoroushIman start() {
		return Robolectric.buildActivity(SoroushIman.class).setup().get();
	}

	/** Runs the main looper until done is true (background threads post to it). */
	static void until(java.util.function.BooleanSupplier done) throws Exception {
		// Polls up to 1000 times with a 10 ms sleep, about 10 s at most. Each round runs the
		// main-thread tasks that worker threads have posted.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A final idle and check make a condition that never comes true fail the test here instead
		// of letting it go on.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	@Test public void unregisteredStartAsksLicenceServerAndStaysLocked() throws Exception {
		SoroushIman a = start();
		Dialog reg = ShadowDialog.getLatestDialog();
		assertTrue(reg.isShowing());
		// Behind the gate the menu is not inflated, so the Quran button does not exist yet.
		assertNull(a.findViewById(R.id.quranBtn));
		((EditText) reg.findViewById(R.id.txtPhoneNumber)).setText("09120000000");
		((EditText) reg.findViewById(R.id.txtSerialNumber)).setText("12345678901234");
		// No server is started to answer the registration here. So the attempt fails with the
		// connection-error toast, the button gets its label back, registered stays false and the
		// dialog stays open.
		reg.findViewById(R.id.btnSubmit).performClick();
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("خطا در اتصال به اینترنت!", ShadowToast.getTextOfLatestToast());
		assertEquals("تایید", ((TextView) reg.findViewById(R.id.btnSubmit)).getText().toString());
		assertFalse(a.getSharedPreferences("twr", 0).getBoolean("registered", false));
		assertTrue(reg.isShowing());
		assertNull(a.findViewById(R.id.quranBtn));
	}

	@Test public void registeredStartShowsMenuAndCopiesDatabase() throws Exception {
		registered();
		SoroushIman a = start();
		File db = a.getDatabasePath("Niaz001.db");
		// The asset's available() is taken as its full size, and the database copied on start must
		// have exactly that many bytes.
		assertEquals(a.getAssets().open("Niaz001.db").available(), db.length());
		a.findViewById(R.id.quranBtn).performClick();
		// getNextStartedActivity hands back started intents one at a time, so each check sees the
		// intent of the button just clicked.
		assertEquals(Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.niazBtn).performClick();
		assertEquals(Niaz.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test public void withoutPermissionsQuranAsksForThem() throws Exception {
		registered();
		// Denying after registered withdraws the grants that registered gave, while the
		// preferences still open the gate.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(SoroushIman.ALL_PERMISSIONS);
		SoroushIman a = start();
		a.findViewById(R.id.quranBtn).performClick();
		// 5 is the request code the Quran button asks for permissions with.
		assertEquals(5, shadowOf(a).getLastRequestedPermission().requestCode);
		// Drains every started intent and requires each one to name no component, so Main was
		// never started without permissions.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
			assertNull(i.getComponent());
	}

	@Test public void languageChoiceSurvivesRestart() {
		registered();
		SoroushIman a = start();
		assertEquals("قرآن", ((TextView) a.findViewById(R.id.quranBtn)).getText().toString());
		String[][] picks = {{"en", "Quran"}, {"ar", "القرآن"}, {"fa", "قرآن"}};
		int[] btns = {R.id.enBtn, R.id.arBtn, R.id.faBtn};
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.selectLanguageBtn).performClick();
			// Choosing a language finishes this activity and starts a new one. The next activity
			// is built from that intent, which stands in for the restart.
			ShadowDialog.getLatestDialog().findViewById(btns[i]).performClick();
			assertTrue(a.isFinishing());
			a = Robolectric.buildActivity(SoroushIman.class, shadowOf(a).getNextStartedActivity()).setup().get();
			// The chosen language is both applied to the new activity's configuration and stored
			// under LOCALE in twr, which is how it survives the restart.
			assertEquals(picks[i][0], a.getResources().getConfiguration().locale.getLanguage());
			assertEquals(picks[i][0], a.getSharedPreferences("twr", Context.MODE_PRIVATE).getString("LOCALE", ""));
			assertEquals(picks[i][1], ((TextView) a.findViewById(R.id.quranBtn)).getText().toString());
		}
	}

	@Test public void serialDialogShowsServedVersionAndOffersSite() throws Exception {
		registered();
		// LOCALE en makes the dialog's texts English, so the title and button can be compared word
		// for word.
		RuntimeEnvironment.getApplication().getSharedPreferences("twr", Context.MODE_PRIVATE).edit().putString("LOCALE", "en").commit();
		server = serve(80, new File("stubs/site"));
		SoroushIman a = start();
		a.findViewById(R.id.serialNumberBtn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The title carries the app's own version, and the message shows the stored reg_id.
		assertEquals("Registration serial number, version 4.4.0", shadowOf(d).getTitle().toString());
		assertEquals("12345678901234", shadowOf(d).getMessage().toString());
		String ver = new String(Files.readAllBytes(new File("stubs/site/va.txt").toPath())).trim();
		// The neutral button names the version read from va.txt. Clicking it opens site_path.
		assertEquals("Update to version " + ver, d.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Running queued main-thread work lets the click's activity start be recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent site = shadowOf(a).getNextStartedActivity();
		assertEquals(a.getString(R.string.site_path), site.getDataString());
		// an empty va.txt offers no update
		tmp.newFile("va.txt");
		// The old server is stopped first, because the new one must bind the same port 80.
		server.stop(0);
		server = serve(80, tmp.getRoot());
		a.findViewById(R.id.serialNumberBtn).performClick();
		// With nothing in va.txt, the neutral button falls back to the confirm text and offers no
		// update.
		assertEquals(a.getString(R.string.confirm), ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}

	/** Chooses item of the download list (and from..to in the NumberPicker dialog), waits for files as served from root. */
	static void download(SoroushIman a, File root, int item, int from, int to, String... files) throws Exception {
		a.findViewById(R.id.downloadBtn).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The list item is picked by position. Its meaning depends on the order of the app's
		// download list.
		list.getListView().performItemClick(null, item, item);
		// A from of 0 means the item downloads at once with no range dialog. Otherwise the two
		// NumberPickers set the page range before starting.
		if (from > 0) {
			Dialog ft = ShadowDialog.getLatestDialog();
			((NumberPicker) ft.findViewById(R.id.from_n)).changeCurrent(from);
			((NumberPicker) ft.findViewById(R.id.to_n)).changeCurrent(to);
			ft.findViewById(R.id.B_start_download).performClick();
		}
		// Waits until each named file under sd_path has the same length as its served source. With
		// no files named it passes at once.
		until(() -> {
			for (String f : files) if (new File(a.sd_path + f).length() != new File(root, f).length()) return false;
			return true;
		});
	}

	@Test public void eachDownloadKindFetchesThenSaysAlreadyDownloaded() throws Exception {
		registered();
		String[][] kinds = {{"sys/cpages_2.FWI", "sys/cpages_3.FWI"}, {"sys/Part_A2.FWF", "sys/Part_A3.FWF"},
				{"parhizgar/4.mp3", "parhizgar/5.mp3"}};
		// Each file is 300 zero bytes plus its path length, so sizes differ. For example,
		// sys/Part_A3.FWF (15 characters) is 315 bytes.
		for (String[] k : kinds) for (String f : k) {
			new File(tmp.getRoot(), f).getParentFile().mkdirs();
			Files.write(new File(tmp.getRoot(), f).toPath(), new byte[300 + f.length()]);
		}
		server = serve(8080, tmp.getRoot());
		SoroushIman a = start();
		// Each row is {item, from, to}. Item 0 has no range dialog, item 2 covers Part_A 2 to 3,
		// and item 5 covers parhizgar 4 to 5.
		int[][] picks = {{0, 0, 0}, {2, 2, 3}, {5, 4, 5}};
		for (int i = 0; i < 3; i++) {
			download(a, tmp.getRoot(), picks[i][0], picks[i][1], picks[i][2], kinds[i]);
			// Repeating the same download finds the files already present and answers with the
			// already-downloaded message.
			download(a, tmp.getRoot(), picks[i][0], picks[i][1], picks[i][2], kinds[i]);
			assertEquals(a.getString(R.string.already_downloaded), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		boolean progress = false;
		// Some shown progress dialog had a maximum of 315, the size of sys/Part_A3.FWF, so the bar
		// counts bytes of a single file.
		for (Dialog d : ShadowDialog.getShownDialogs())
			progress |= d instanceof ProgressDialog && ((ProgressDialog) d).getMax() == 300 + "sys/Part_A3.FWF".length();
		assertTrue(progress);
	}

	@Test public void aDownloadCutShortIsReportedAndNotKept() throws Exception {
		registered();
		File site = new File("stubs/site");
		server = serve(8080, site, "/sys/Part_A1.FWF");
		SoroushIman a = start();
		// No file names are given, so download returns at once and the failure is awaited through
		// its toast.
		download(a, site, 2, 1, 1);
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.connect_to_internet_and_try_again), ShadowToast.getTextOfLatestToast());
		// The failure dismisses the progress dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The half-received file is deleted, not kept.
		assertFalse(new File(a.sd_path + "sys/Part_A1.FWF").exists());
		// Because the cut happens only once, the retry gets the whole file.
		download(a, site, 2, 1, 1, "sys/Part_A1.FWF");
	}

	@Test public void helpButtonShowsIndexPage() throws Exception {
		registered();
		SoroushIman a = start();
		a.findViewById(R.id.helpBtn).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		// The help activity loads index.html from the APK assets, and that asset must not be
		// empty.
		assertEquals("file:///android_asset/index.html", shadowOf(h.web).getLastLoadedUrl());
		assertTrue(h.getAssets().open("index.html").available() > 0);
	}
}
