/*
 * Drives the leaderboard screen Score, the activation screen start_day and the friends, chat and
 * registration calls of IMService against XmppStub listening on the standard XMPP port 5222. setUp
 * seeds 24 scored users. Each test then starts IMService through serve, with a "for_reg"
 * preference and the user's extras. The service's thread connects, logs in or is refused, and
 * starts a screen whose intent serve captures. Tests build that screen and idle until the
 * asked-for list has arrived and the table image is drawn, then check score_list rows, labels and
 * pixels. tearDown disconnects a live connection and closes the stub so the next test can bind the
 * port again.
 */
package com.dorridex.way.SoroushIman;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xmpp.XmppStub;

/** The leaderboard, the activation, and friends and chat over XMPP, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderboardTest {

	/**
	 * The server every IMService in a test connects to; setUp seeds it and tearDown closes it.
	 */
	private XmppStub stub;
	private Application app;
	/**
	 * Set by serve; when bound is called twice it holds only the last service, so tearDown
	 * disconnects that one.
	 */
	private IMService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		stub = new XmppStub(5222);
		// 24 other users: all-time score 10*i, all tries 100-i; even ones live in IR, every fourth in Qom
		for (int i = 1; i <= 24; i++) {
			Map<String, String> f = new HashMap<String, String>();
			f.put("score_all", String.valueOf(10 * i));
			f.put("all_try_all", String.valueOf(100 - i));
			// Today's figures: score i % 6 and tries i % 7, so u06, u13 and u20 share the most
			// tries of that range, 6.
			f.put("score_1", String.valueOf(i % 6));
			f.put("all_try_1", String.valueOf(i % 7));
			f.put("country", i % 2 == 0 ? "IR" : "EG");
			f.put("city", i % 4 == 0 ? "Qom" : "Cairo");
			// Zero-padded names, u01 to u24, match the names the tests expect in score_list.
			stub.update_score(String.format("u%02d", i), f);
		}
	}

	@After
	public void tearDown() throws Exception {
		// Only a connection that is still up is closed; refused logins and the closed-server test
		// leave it down.
		if (service != null && service.getConnection().isConnected())
			service.disconnect();
		stub.close();
	}

	/**
	 * Extras as IMService reads them: profile fields, and score and try counts per range (_1, _7,
	 * _all). score_all 205 ranks fifth, because u21 to u24 have 210 to 240.
	 */
	private Bundle user(String password) {
		Bundle b = new Bundle();
		String[][] v = { { "s_Nickname", "reza" }, { "sPassword", password }, { "sName", "Reza" },
				{ "sEmail", "reza@mail.example" }, { "sCountry", "IR" }, { "sCity", "Qom" }, { "sPostalCode", "3713" },
				{ "score_1", "9" }, { "all_try_1", "3" }, { "ayeh_try_1", "2" }, { "sura_try_1", "1" },
				{ "score_7", "40" }, { "all_try_7", "30" }, { "ayeh_try_7", "20" }, { "sura_try_7", "10" },
				{ "score_all", "205" }, { "all_try_all", "50" }, { "ayeh_try_all", "31" }, { "sura_try_all", "12" } };
		for (String[] kv : v)
			b.putString(kv[0], kv[1]);
		return b;
	}

	/**
	 * Each round sleeps 20 ms of wall time so background threads progress, then runs 20 ms of the
	 * paused main looper so their posted work runs. After 20 s of wall time the assertion fails
	 * with "timed out".
	 */
	private static void idle_until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Starts IMService as the app does and binds it; gives the intent of the screen its thread starts. */
	private Intent serve(String for_reg, Bundle extras) throws Exception {
		// The "for_reg" value picks the screen the service's thread starts: in these tests "nO"
		// leads to Score and "YeS" to start_day.
		app.getSharedPreferences("twr", 0).edit().putString("for_reg", for_reg).commit();
		Intent intent = new Intent(app, IMService.class).putExtras(extras);
		// startCommand runs onStartCommand, which starts the thread that connects.
		service = Robolectric.buildService(IMService.class, intent).create().startCommand(0, 1).get();
		// Registers this instance's binder, so a screen's bindService reaches the same service
		// instead of creating another one.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class), service.onBind(intent));
		// A one-element array lets the lambda keep the intent it polled.
		Intent[] started = new Intent[1];
		idle_until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		// the service's thread ends logged in, or disconnected once refused, before a screen is up
		idle_until(() -> !service.getConnection().isConnected() || service.getConnection().isAuthenticated());
		return started[0];
	}

	/** Starts IMService as the app does, then the screen it starts, bound to that service. */
	private <T extends Activity> T start(String for_reg, Bundle extras, Class<T> screen) throws Exception {
		Intent started = serve(for_reg, extras);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// setup runs create through resume, so the screen binds to the service and asks for its
		// first list.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** The IIMService a host gets by binding IMService started with the user's extras. */
	private IIMService bound(String nickname) throws Exception {
		// Every call uses the same password with a different nickname, so two services in one test
		// log in as two accounts.
		Bundle extras = user("secret");
		extras.putString("s_Nickname", nickname);
		serve("nO", extras);
		// The binder cast gives the IIMService interface the screens use.
		return ((IMServiceBinder) service.onBind(null)).getService();
	}

	/** Waits until the list asked for last has come and the table is drawn. */
	private void await_table(Score score) throws InterruptedException {
		// Both conditions must hold: the latest dialog is a dismissed ProgressDialog, and the
		// table image has a drawable.
		idle_until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof ProgressDialog && !d.isShowing()
					&& ((ImageView) score.findViewById(R.id.scene_background)).getDrawable() != null;
		});
	}

	/**
	 * Opens the button's choice dialog and clicks the item at that position.
	 */
	private static void choose(Score score, int button, int item) {
		score.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Splits the height into 11 equal bands and treats band 0 as the header, so table row r is
	 * band r + 1. Counts strongly red pixels (red above 180, green and blue below 80). For a 550
	 * px bitmap each band is 50 px, and row 4 covers y 250 to 299.
	 */
	private static int red_pixels(Bitmap b, int row) {
		int step_h = b.getHeight() / 11, n = 0;
		for (int y = (row + 1) * step_h; y < (row + 2) * step_h; y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				if (Color.red(c) > 180 && Color.green(c) < 80 && Color.blue(c) < 80) n++;
			}
		return n;
	}

	@Test
	public void score_uploads_the_users_figures_and_draws_the_ranked_table() throws Exception {
		Score score = start("nO", user("secret"), Score.class);
		await_table(score);
		// four users have more than 205: reza is fifth, with the figures he uploaded
		assertArrayEquals(new String[] { "5", "reza", "205", "50", "12", "31", "IR", "Qom", "3713" }, score.score_list[4]);
		// Columns are rank, nickname, score, all tries, surah tries, ayah tries, country, city and
		// postal code. Fields that only the user uploads show "-" for seeded users.
		assertArrayEquals(new String[] { "1", "u24", "240", "76", "-", "-", "IR", "Qom", "-" }, score.score_list[0]);
		// 24 seeded users plus the one uploaded.
		assertEquals("Total Users For This Limit : 25", ((TextView) score.findViewById(R.id.Score_list)).getText().toString());
		assertEquals("Score : 205", ((TextView) score.findViewById(R.id.score)).getText().toString());
		Bitmap table = ((BitmapDrawable) ((ImageView) score.findViewById(R.id.scene_background)).getDrawable()).getBitmap();
		// Only the user's own row, index 4, is drawn in red, and the row above it has none.
		assertTrue(red_pixels(table, 4) > 0);
		assertEquals(0, red_pixels(table, 3));
	}

	@Test
	public void sort_time_range_and_area_ask_again_and_show_the_new_order() throws Exception {
		Score score = start("nO", user("secret"), Score.class);
		await_table(score);
		// Item 1 of the sort list orders by all tries, so u01 with 99 comes first.
		choose(score, R.id.b_sort, 1);
		await_table(score);
		assertEquals("All Try", ((Button) score.findViewById(R.id.b_sort)).getText().toString());
		assertEquals("u01", score.score_list[0][1]);
		assertEquals("99", score.score_list[0][3]);
		// Item 0 of the time list switches to today's figures (_1).
		choose(score, R.id.b_time, 0);
		await_table(score);
		// today's figures, still by all tries: i % 7 == 6 gives u06, u13, u20 before reza's 3
		assertEquals("Score : 9", ((TextView) score.findViewById(R.id.score)).getText().toString());
		assertEquals("u06", score.score_list[0][1]);
		assertEquals("6", score.score_list[0][3]);
		choose(score, R.id.b_area, 2);
		await_table(score);
		// My City: u04, u08 ... u24 and reza
		assertEquals("Total Users For This Limit : 7", ((TextView) score.findViewById(R.id.Score_list)).getText().toString());
		for (int i = 0; i < 7; i++)
			assertEquals("Qom", score.score_list[i][7]);
		// Rows past the seven results hold "-".
		assertEquals("-", score.score_list[7][1]);
	}

	@Test
	public void next_and_previous_page_move_by_nine() throws Exception {
		Score score = start("nO", user("secret"), Score.class);
		await_table(score);
		// On the first page "previous" asks for nothing and startf stays 1.
		score.findViewById(R.id.last_p).performClick();
		assertEquals(1, score.startf);
		// "Next" moves startf by 9, so the page starts at rank 10.
		score.findViewById(R.id.next_p).performClick();
		await_table(score);
		assertEquals("10", score.score_list[0][0]);
		score.findViewById(R.id.next_p).performClick();
		await_table(score);
		// 25 users: the third page, 19 to 25, is the last
		assertEquals("19", score.score_list[0][0]);
		// u01, the lowest all-time score, is rank 25 in row 6.
		assertEquals("u01", score.score_list[6][1]);
		score.findViewById(R.id.next_p).performClick();
		// 19 + 9 = 28 is past 25 users, so "next" on the last page does not move startf.
		assertEquals(19, score.startf);
		score.findViewById(R.id.last_p).performClick();
		await_table(score);
		assertEquals("10", score.score_list[0][0]);
	}

	@Test
	public void leaving_the_leaderboard_releases_the_service() throws Exception {
		Intent started = serve("nO", user("secret"));
		// Connection's private recvListeners map is read by reflection to count packet listeners.
		// The screen must add one when set up and remove it when destroyed.
		Field f = Connection.class.getDeclaredField("recvListeners");
		f.setAccessible(true);
		Map<?, ?> listeners = (Map<?, ?>) f.get(service.getConnection());
		int before = listeners.size();
		ActivityController<Score> c = Robolectric.buildActivity(Score.class, started).setup();
		assertEquals(before + 1, listeners.size());
		c.destroy();
		assertEquals(before, listeners.size());
		// Destroying the screen also unbinds its service connection.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(c.get()));
	}

	@Test
	public void the_list_is_finished_only_once_it_is_filled() throws Exception {
		// Feeds an answer packet straight to IMService's private QueryPacketListener. Each
		// attribute lookup checks that recivefinish is still false while the packet is being read.
		IIMService s = bound("laila");
		boolean[] early = new boolean[1];
		UserResults answer = new UserResults();
		answer.setAttributes(new HashMap<String, String>() {
			public String get(Object key) {
				early[0] |= s.recivefinish();
				// Key p1 yields Gest_score and key last yields "1"; every other key yields null.
				return key.equals("p1") ? "Gest_score" : key.equals("last") ? "1" : null;
			}
		});
		// Starts a new receive, so recivefinish may turn true only after this answer has been
		// processed.
		s.setstartrecive();
		Constructor<?> listener = Class.forName(IMService.class.getName() + "$QueryPacketListener").getDeclaredConstructor(IMService.class);
		listener.setAccessible(true);
		((PacketListener) listener.newInstance(service)).processPacket(answer);
		assertFalse(early[0]);
		assertTrue(s.recivefinish());
		// With no rows in the answer, the table is filled with "-" through its last cell, row 9,
		// column 8.
		assertEquals("-", s.get_score_list()[9][8]);
	}

	@Test
	public void friends_hold_each_others_bare_address_chat_and_are_removed() throws Exception {
		IIMService laila = bound("laila"), omar = bound("omar");
		List<String> got = new CopyOnWriteArrayList<String>();
		// The listener is added to the first account's connection directly, so it sees every chat
		// message that arrives.
		laila.getConnection().addPacketListener(p -> got.add(((Message) p).getBody()), new MessageTypeFilter(Message.Type.chat));
		assertTrue(laila.addFriend("omar", null));
		idle_until(() -> omar.getRoster().contains("laila@im.example"));
		omar.send(omar.createNewChat("laila@im.example"), "salam");
		// laila's listeners take omar's message after his approval and request, so her roster is settled
		idle_until(() -> got.contains("salam"));
		// Each roster holds one entry: the request and its approval leave no duplicate.
		assertEquals(1, omar.getRoster().getEntryCount());
		assertEquals(1, laila.getRoster().getEntryCount());
		assertTrue(laila.getRoster().contains("omar@im.example"));
		// removeFriend takes the full bare address, unlike addFriend.
		assertTrue(laila.removeFriend("omar@im.example"));
		idle_until(() -> laila.getRoster().getEntryCount() == 0);
	}

	@Test
	public void register_makes_the_account_asked_for() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		String[][] v = { { "name", "Sara" }, { "username", "sara" }, { "password", "pw" }, { "email", "sara@mail.example" } };
		for (String[] kv : v)
			params.put(kv[0], kv[1]);
		// The account fields go in the first map; the second map is empty.
		bound("laila").register(params, new HashMap<String, String>());
		ConnectionConfiguration config = new ConnectionConfiguration("im.example", 5222);
		// With SASL disabled, Smack logs in with non-SASL authentication.
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection sara = new XMPPConnection(config);
		sara.connect();
		// Login is retried until the created account accepts it, which shows register made it.
		idle_until(() -> {
			try {
				sara.login("sara", "pw");
				return true;
			} catch (XMPPException e) {
				return false;
			}
		});
		sara.disconnect();
	}

	@Test
	public void a_taken_nickname_with_another_password_closes_the_leaderboard() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("im.example", 5222);
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection other = new XMPPConnection(config);
		other.connect();
		// The nickname exists first with another password, so the service can neither log in nor
		// create the account.
		other.getAccountManager().createAccount("reza", "not-secret");
		other.disconnect();
		Score score = start("nO", user("secret"), Score.class);
		// Runs the posted work that shows the toast and finishes the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(score.isFinishing());
		assertEquals("Invalid username or password for createing new user enter another username", ShadowToast.getTextOfLatestToast());
		// The refusal is also recorded as inv_us in the some_data_eghra preferences.
		assertTrue(app.getSharedPreferences("some_data_eghra", Context.MODE_PRIVATE).getBoolean("inv_us", false));
	}

	@Test
	public void activation_is_refused_and_start_day_closes_without_storing_the_licence() throws Exception {
		// A 14-digit ss1 value is stored before the service starts; "YeS" with empty extras sends
		// the thread to start_day.
		app.getSharedPreferences("twr", 0).edit().putString("ss1", "12345678901234").commit();
		start_day day = start("YeS", new Bundle(), start_day.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(day.isFinishing());
		assertEquals("Invalid username or password for createing new user enter another username", ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSharedPreferences("twr", 0).contains("ya-abalfazl"));
	}

	@Test
	public void activation_without_the_server_says_it_can_not_connect() throws Exception {
		// With the server closed first, the connection attempt fails.
		stub.close();
		start_day day = start("YeS", new Bundle(), start_day.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The screen stays open and shows no dialog, unlike the refused case.
		assertFalse(day.isFinishing());
		assertEquals("Can Not Connect To Internet", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(app.getSharedPreferences("twr", 0).contains("ya-abalfazl"));
		// the service is closed on the connection that never came up
		service.onDestroy();
	}
}
