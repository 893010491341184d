/*
 * Shows a ten-row leaderboard fetched through the bound IMService and lets the user filter it by
 * sort column, time range and area and page through it. When the service connects, the user
 * profile and the twelve score totals are read from the intent extras. If the connection is up,
 * the scores are uploaded first; otherwise the list is requested directly. Each request is
 * followed by a Handler poll every 10 ms on xmppService.recivefinish(), and pross_type tells
 * precive which phase has finished. A finished list request is drawn into a bitmap table by
 * load_pic. Filter and page buttons change id_* or startf and call load_data again.
 */
package com.dorridex.way.SoroushIman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class Score extends Activity implements ServiceConnection {

	private final static String TAG = "ChatActivity";
	private Button b_sort, b_time, b_area;
	TextView score, all_try, ayeh_try, sura_try;
	public ImageView imv;
	private ProgressDialog prg_qry;//for showing dialog to inform user that the app is busy
	private IIMService xmppService;
	private PacketListener chat_listener; // added to the service's connection, removed at destroy
	/**
	 * The poll in precive reads this value: 1 means the upload is in flight, 3 means the upload is
	 * done and a 1 s delayed pass is pending, and 2 means a list request is in flight.
	 */
	private int pross_type = 1; // for regulare update score
	/**
	 * Column order matches the title array in load_pic. Column 0 is drawn as the row label, column
	 * 1 is the name compared against the current user, and columns 2 to 8 are the values. The
	 * whole array is replaced by xmppService.get_score_list().
	 */
	String score_list[][] = new String[10][9]; // for show score board
	/**
	 * Indexes into lst_sort, lst_time and lst_area. The defaults are Score, All Time and All
	 * World, and load_data turns them into request parameters.
	 */
	int id_sort = 0, id_time = 2, id_area = 0;
	String lst_sort[] = { "Score", "All Try", "Surah Try", "Verse Try" }, lst_time[] = {
			"Today", "Last Week", "All Time" }, lst_area[] = { "All World", "My Country",
			"My City", "My Postal Code" };
	private View.OnClickListener prc_sort = new View.OnClickListener() {
		// show dialog for select sort
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Score.this);
			builder.setTitle("مرتب سازی");
			builder.setSingleChoiceItems(lst_sort, id_sort,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Any pick goes back to startf 1, because the old page offset does not
							// apply to a differently filtered list. The button label changes only
							// after the reload has been started.
							id_sort = item;
							startf = 1;
							load_data();
							b_sort.setText(lst_sort[id_sort]);
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
	private View.OnClickListener prc_time = new View.OnClickListener() {
		// show dialog for select limit
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Score.this);
			builder.setTitle("محدوده زمانی");
			builder.setSingleChoiceItems(lst_time, id_time,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Same flow as the sort dialog; id_time also decides which cached
							// totals load_data shows at the top.
							id_time = item;
							startf = 1;
							load_data();
							b_time.setText(lst_time[id_time]);
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
	private View.OnClickListener prc_area = new View.OnClickListener() {
		// show dialog for select area
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Score.this);
			builder.setTitle("محل زندگی");
			builder.setSingleChoiceItems(lst_area, id_area,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Same flow; id_area decides how many of the location fields load_data
							// sends.
							id_area = item;
							startf = 1;
							load_data();
							b_area.setText(lst_area[id_area]);
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
	// user information
	String s_Nickname = "", sPassword = "", sName = "", sEmail = "",
			sCountry = "", sCity = "", sPostalCode = "";

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued poll so precive does not run against a destroyed activity. The null
		// check covers the case where onServiceConnected never ran.
		recive.removeCallbacks(rrecive);
		if (xmppService != null)
			xmppService.getConnection().removePacketListener(chat_listener);
		unbindService(this);
	}

	// scores
	String score_1 = "0", all_try_1 = "0", ayeh_try_1 = "0", sura_try_1 = "0",
			score_7 = "0", all_try_7 = "0", ayeh_try_7 = "0", sura_try_7 = "0",
			score_all = "0", all_try_all = "0", ayeh_try_all = "0",
			sura_try_all = "0";

	/**
	 * One-based offset of the first row, sent to the server as "startf". The page buttons move it
	 * in steps of 9.
	 */
	int startf = 1; // for loading

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// bind to imService and receive incoming messages
		Intent connectionService = new Intent(Score.this, IMService.class);
		// Binding only starts here; everything that needs the service waits for
		// onServiceConnected. The views below are looked up first, so load_data can write to them
		// once that callback arrives.
		bindService(connectionService, Score.this, Context.BIND_AUTO_CREATE);
		setContentView(R.layout.score);
		Button next = (Button) findViewById(R.id.next_p);
		next.setOnClickListener(next_page);
		Button previous = (Button) findViewById(R.id.last_p);
		previous.setOnClickListener(previous_page);
		score = (TextView) findViewById(R.id.score);
		all_try = (TextView) findViewById(R.id.all_try);
		ayeh_try = (TextView) findViewById(R.id.ayeh_try);
		sura_try = (TextView) findViewById(R.id.sura_try);
		b_sort = (Button) findViewById(R.id.b_sort);
		b_time = (Button) findViewById(R.id.b_time);
		b_area = (Button) findViewById(R.id.b_area);
		b_sort.setOnClickListener(prc_sort);
		b_time.setOnClickListener(prc_time);
		b_area.setOnClickListener(prc_area);
	}

	// load data from server
	private void load_data() {
		// Builds the request from the three selections plus username and startf. It also refreshes
		// the user's own four totals for the chosen time range from the cached values.
		HashMap<String, String> params = new HashMap<String, String>();
		// For example, id_time 1 sends kind "7" and shows score_7, all_try_7, ayeh_try_7 and
		// sura_try_7.
		switch (id_time) {
		case 0: // today
			params.put("kind", "1");
			score.setText("Score : " + score_1);
			all_try.setText("All Try : " + all_try_1);
			ayeh_try.setText("Verse Try : " + ayeh_try_1);
			sura_try.setText("Surah Try : " + sura_try_1);
			break;
		case 1: // week
			params.put("kind", "7");
			score.setText("Score : " + score_7);
			all_try.setText("All Try : " + all_try_7);
			ayeh_try.setText("Verse Try : " + ayeh_try_7);
			sura_try.setText("Surah Try : " + sura_try_7);
			break;
		case 2: // all
			params.put("kind", "all");
			score.setText("Score : " + score_all);
			all_try.setText("All Try : " + all_try_all);
			ayeh_try.setText("Verse Try : " + ayeh_try_all);
			sura_try.setText("Surah Try : " + sura_try_all);
			break;
		}
		// Each narrower area keeps the wider fields and adds one more. Any field not constrained
		// is sent as the literal string "NULL", so My City sends country and city with postalcode
		// "NULL".
		switch (id_area) {
		case 0: // All World
			params.put("country", "NULL");
			params.put("city", "NULL");
			params.put("postalcode", "NULL");
			break;
		case 1: // My Country
			params.put("country", sCountry);
			params.put("city", "NULL");
			params.put("postalcode", "NULL");
			break;
		case 2: // My City
			params.put("country", sCountry);
			params.put("city", sCity);
			params.put("postalcode", "NULL");
			break;
		case 3: // My Postal Code
			params.put("country", sCountry);
			params.put("city", sCity);
			params.put("postalcode", sPostalCode);
			break;
		}
		switch (id_sort) {
		case 0: // Score
			params.put("order", "score");
			break;
		case 1: // All Try
			params.put("order", "all_try");
			break;
		case 2: // Surah Try
			params.put("order", "sura_try");
			break;
		case 3: // Verse Try
			params.put("order", "ayeh_try");
			break;
		}
		params.put("username", s_Nickname);
		params.put("startf", String.valueOf(startf));
		try {
			// If either service call throws, pross_type stays unchanged, no progress dialog opens
			// and no poll is scheduled.
			xmppService.setstartrecive();
			xmppService.query(QueryTypes.GET_SCORE, params);
			pross_type = 2; // get data
			prg_qry = new ProgressDialog(Score.this);
			prg_qry.setMessage("Reciveing Data From Server ...");
			prg_qry.show();
			recive.postDelayed(rrecive, 10); // check each 10ms
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created in a field initializer while the activity is being built, so it posts to the UI
	 * thread and precive may touch dialogs and views.
	 */
	private final Handler recive = new Handler();
	private final Runnable rrecive = new Runnable() {
		public void run() {
			precive();
		}
	};

	private void precive() {
		// Clears any pending copy first, so only one poll is ever queued.
		recive.removeCallbacks(rrecive);
		if (xmppService.recivefinish()) {
			// After a list request finishes, the table is drawn and nothing is posted again, so
			// polling stops. After the upload finishes (type 1), the phase becomes 3 and one more
			// pass runs 1 s later. That pass, once recivefinish is true, closes the upload dialog
			// and starts the list request.
			if (pross_type == 2) {
				score_list = xmppService.get_score_list();
				load_pic(s_Nickname);// load image
				prg_qry.dismiss();
			}
			if (pross_type == 3) {
				// scores uploaded, now request the list
				prg_qry.dismiss();
				load_data(); // get current limit information
			} else if (pross_type == 1) {
				pross_type = 3; // finish updating scores
				recive.postDelayed(rrecive, 1000);
			}
		} else
			// check each 10ms
			recive.postDelayed(rrecive, 10);
	}

	// draw a table and show score list
	public void load_pic(String my_name) {
		// Index i here is column i of score_list; index 0 has no header because that column is the
		// row label.
		String title[] = new String[9];
		title[0] = " ";
		title[1] = "Name";
		title[2] = "Score";
		title[3] = "All Try";
		title[4] = "Surah Try";
		title[5] = "Verse Try";
		title[6] = "County";
		title[7] = "City";
		title[8] = "Postal Code";
		// find screen hight and width for setting table hight and width
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int dis_hight = display.getHeight();
		int dis_width = display.getWidth();
		// Portrait 480x800 gives a 1440x533 table; landscape 800x480 gives 1440x480. The table is
		// wider than the screen and is scrolled inside the view.
		int pic_wi = dis_width * 3;
		int pic_hi = (dis_hight / 3) * 2;
		if (dis_hight < dis_width) {// landscape mode
			pic_wi = dis_hight * 3;
			pic_hi = dis_hight;
		}
		// Eleven rows (one header plus ten data rows) and 21 width units. The columns use 20 of
		// them: 2 for the label, 3 each for Name and Score, and 2 for each of the other six. With
		// step_h 48, the text baseline of row 1 is 48+48-16 = 80, two-thirds of the way down the
		// row.
		int step_h = pic_hi / 11, step_w = pic_wi / 21;
		int font_size = step_w / 4;
		Bitmap bit_tr = Bitmap
				.createBitmap(pic_wi, pic_hi, Bitmap.Config.ARGB_8888);
		Canvas canvas_tr = new Canvas(bit_tr);
		Paint p = new Paint();
		p.setStrokeWidth(2.0f);
		p.setTextSize(font_size);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		// draw list for y axis
		for (int i = 0; i < 11; i++) {
			// Rows alternate between a light fill (even rows, including the header) and a darker
			// fill (odd rows).
			if (i % 2 == 0)
				p.setColor(Color.rgb(241, 246, 252));
			else
				p.setColor(Color.rgb(148, 201, 229));
			canvas_tr.drawRect(0, i * step_h, pic_wi, i * step_h + step_h, p);
			p.setColor(Color.rgb(26, 98, 157));
			if (i > 0) {
				// Rows whose name column equals my_name exactly are drawn in red, both here in the
				// label column and in each data column below.
				if (my_name.compareTo(score_list[i - 1][1]) == 0)
					p.setColor(Color.RED);
				else
					p.setColor(Color.rgb(26, 98, 157));
				canvas_tr.drawText(score_list[i - 1][0], step_h / 10, i * step_h
						+ step_h - step_h / 3, p);
			}
		}
		p.setColor(Color.rgb(100, 150, 190));
		p.setStyle(Paint.Style.STROKE);
		canvas_tr.drawRect(1, 1, pic_wi - 1, pic_hi - 1, p);
		p.setStyle(Paint.Style.FILL);
		// draw list for x axis
		int x = step_w * 2;
		for (int i = 0; i < 8; i++) {
			p.setColor(Color.rgb(100, 150, 190));
			canvas_tr.drawLine(x, 0, x, pic_hi, p);
			p.setColor(Color.rgb(26, 98, 157));
			canvas_tr.drawText(title[i + 1], step_w / 10 + x, step_h - step_h
					/ 3, p);
			for (int j = 0; j < 10; j++) {
				if (my_name.compareTo(score_list[j][1]) == 0)
					p.setColor(Color.RED);
				else
					p.setColor(Color.rgb(26, 98, 157));
				canvas_tr.drawText(score_list[j][i + 1], step_w / 10 + x, (j + 1)
						* step_h + step_h - step_h / 3, p);
			}
			// Widens the gap after the Name and Score columns; the non-short-circuit | gives the
			// same result as || here, since both sides are plain comparisons.
			if (i == 0 | i == 1)
				x += step_w * 3;
			else
				x += step_w * 2;
		}
		TwoDScrollView sc = (TwoDScrollView) findViewById(R.id.scene_scroller);
		// The scroll container is measured to the bitmap size before the image is set, and the
		// ImageView is pinned to the full width so the table is not shrunk to the screen.
		sc.measure(pic_wi, pic_hi);
		ImageView imv = (ImageView) findViewById(R.id.scene_background);
		imv.setMaxWidth(pic_wi);
		imv.setMinimumWidth(pic_wi);
		imv.setImageBitmap(bit_tr);
		TextView tv = (TextView) findViewById(R.id.Score_list);
		tv.setText("Total Users For This Limit : "
				+ String.valueOf(xmppService.getcountrecord()));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, intent.toString());
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Once this is set, load_data, update_score and precive can use the service; they all
		// dereference it without a null check.
		xmppService = ((IMServiceBinder) service).getService();
		PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
		// The listener is kept in a field so onDestroy can remove this same instance. It only logs
		// chat messages with a body.
		xmppService.getConnection().addPacketListener(chat_listener = new PacketListener() {
			public void processPacket(Packet packet) {
				Message message = (Message) packet;
				if (message.getBody() != null) {
					ChatMessage chatMessage = new ChatMessage(
							message.getFrom(), message.getBody());
					Log.v(TAG, chatMessage.getFrom() + " : "
							+ chatMessage.getBody());
				}
			}
		}, filter);

		// first receive and set user information then connect to server end
		// show information
		s_Nickname = this.getIntent().getExtras().getString("s_Nickname");
		// All values come from the launching intent, which must carry extras. They replace the "0"
		// and "" defaults set in the field initializers.
		sPassword = this.getIntent().getExtras().getString("sPassword");
		sName = this.getIntent().getExtras().getString("sName");
		sEmail = this.getIntent().getExtras().getString("sEmail");
		sCountry = this.getIntent().getExtras().getString("sCountry");
		sCity = this.getIntent().getExtras().getString("sCity");
		sPostalCode = this.getIntent().getExtras().getString("sPostalCode");
		score_1 = this.getIntent().getExtras().getString("score_1");
		all_try_1 = this.getIntent().getExtras().getString("all_try_1");
		ayeh_try_1 = this.getIntent().getExtras().getString("ayeh_try_1");
		sura_try_1 = this.getIntent().getExtras().getString("sura_try_1");
		score_7 = this.getIntent().getExtras().getString("score_7");
		all_try_7 = this.getIntent().getExtras().getString("all_try_7");
		ayeh_try_7 = this.getIntent().getExtras().getString("ayeh_try_7");
		sura_try_7 = this.getIntent().getExtras().getString("sura_try_7");
		score_all = this.getIntent().getExtras().getString("score_all");
		all_try_all = this.getIntent().getExtras().getString("all_try_all");
		ayeh_try_all = this.getIntent().getExtras().getString("ayeh_try_all");
		sura_try_all = this.getIntent().getExtras().getString("sura_try_all");
		// finish() only asks for the close, so load_data still runs after the invalid-password toast too.
		if (!xmppService.getConnection().isConnected()) {
			// Both failure branches only show a toast. The upload is skipped because it needs a
			// live connection.
			if (xmppService.getinvalidpass()) // invalid password
			{
				Toast
						.makeText(
								getApplicationContext(),
								"Invalid username or password for createing new user enter another username",
								Toast.LENGTH_LONG).show();
				this.finish();
			} else
				// no internet access
				Toast.makeText(getApplicationContext(),
						"Can Not Connect To Internet", Toast.LENGTH_LONG)
						.show();
			// not connected: still try to load the score list
			load_data();
		} else
			update_score(); // upload scores to server
	}

	// upload scores to server
	private void update_score() {
		// Sends all twelve totals and the three location fields in one UPDATE_SCORE query. The
		// list request follows from precive once this completes.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", s_Nickname);
		params.put("score_1", score_1);
		params.put("all_try_1", all_try_1);
		params.put("sura_try_1", sura_try_1);
		params.put("ayeh_try_1", ayeh_try_1);
		params.put("score_7", score_7);
		params.put("all_try_7", all_try_7);
		params.put("sura_try_7", sura_try_7);
		params.put("ayeh_try_7", ayeh_try_7);
		params.put("score_all", score_all);
		params.put("all_try_all", all_try_all);
		params.put("sura_try_all", sura_try_all);
		params.put("ayeh_try_all", ayeh_try_all);
		params.put("country", sCountry);
		params.put("city", sCity);
		params.put("postalcode", sPostalCode);
		try {
			xmppService.query(QueryTypes.UPDATE_SCORE, params);
			// Marks the upload phase so precive runs the delayed follow-up instead of reading a
			// score list.
			pross_type = 1;
			prg_qry = new ProgressDialog(Score.this);
			prg_qry.setMessage("Upload your scores to server ...");
			prg_qry.show();
			recive.postDelayed(rrecive, 10); // check each 10ms
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.i(TAG, "DisConnected!");
		// Ends the service's connection when the binding is lost.
		xmppService.disconnect();
	}

	private View.OnClickListener next_page = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Moves to the next page while records lie past this page's ten rows. With 25
			// records, startf goes 1, 10, 19 and then stops.
			if (xmppService.getcountrecord() > startf + 9) {
				startf += 9;
				load_data();
			}
		}
	};
	private View.OnClickListener previous_page = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Mirrors next_page: from 10 it returns to 1, and on the first page it does nothing.
			if (startf > 1) {
				startf -= 9;
				load_data();
			}
		}
	};
}
