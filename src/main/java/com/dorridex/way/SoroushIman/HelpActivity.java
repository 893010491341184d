package com.dorridex.way.SoroushIman;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the html page of the assets that the extra requested_page_key names.
 */
public class HelpActivity extends Activity {
	WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		web = new WebView(this);
		setContentView(web);
		web.loadUrl("file:///android_asset/" + getIntent().getStringExtra("requested_page_key"));
	}
}
