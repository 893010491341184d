/*
 * Shows a small square activity holding a microphone panel and records voice through rec_voice
 * while it is open. Settings come from the intent extras. The activity returns RESULT_CANCELED
 * unless the result is replaced before it closes. The native library "main" is loaded when the
 * class loads and backs saveauto.
 */
package com.dorridex.way.SoroushIman;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class Voicer extends Activity {// for record voice (microphone icon)
	int x = 0;
	public rec_voice rec;

	static {
		System.loadLibrary("main");
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Recording is stopped whenever the activity loses the foreground, and any exception
			// from the recorder is ignored.
			rec.stopRecording();
		} catch (Exception err) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set size and location of microphone icon
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The window is a square one fifth of the screen width on each side, for example 96x96 on
		// a 480-pixel-wide screen. The icon bitmap is scaled to the same size.
		int w_h = display.getWidth() / 5;
		this.getWindow().setLayout(display.getWidth() / 5,
				display.getWidth() / 5);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.x = 0;
		// The top case shifts the current y up by a quarter of the screen height, while the bottom
		// case sets y to a quarter of the height outright.
		if (this.getIntent().getExtras().getBoolean("top")) {
			// icon will be in top of screen
			params.y -= display.getHeight() / 4;
		} else
			// icon will be in bottom of screen
			params.y = display.getHeight() / 4;
		this.getWindow().setAttributes(params);
		// create recorder and its microphone panel
		rec = new rec_voice();
		// The recorder gets this activity and its drawing panel before any extras are copied in
		// and recording starts.
		rec.activity_1 = this;
		Bitmap mic = BitmapFactory.decodeResource(getResources(),
				R.drawable.mic_rec);
		Matrix matrix1 = new Matrix();
		matrix1.postScale((float) w_h / mic.getWidth(), (float) w_h
				/ mic.getHeight());
		rec.panel_rec = new Panel_Record(this, Bitmap.createBitmap(mic, 0, 0,
				mic.getWidth(), mic.getHeight(), matrix1, true), w_h);
		setContentView(rec.panel_rec);
		rec.id_serach = this.getIntent().getExtras().getInt("id");
		rec.id_joze = this.getIntent().getExtras().getInt("id_joze");
		rec.mic_sen = this.getIntent().getExtras().getFloat("mic_sen");
		rec.sd_path = this.getIntent().getExtras().getString("sd_path");
		this.setResult(RESULT_CANCELED, getIntent());
		rec.startRecording();
		rec.panel_rec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rec.finish_touch = true; // user asked to stop recording
				// A tap always sets the stop flag; the activity is closed here only when st_pos is
				// 0.
				if (rec.st_pos == 0)
					Voicer.this.finish(); // nothing recorded yet, close now
			}
		});
	}

	public native String saveauto(String take, String cleaned,
			String voiced);
}
