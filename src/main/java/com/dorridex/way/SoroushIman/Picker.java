/*
 * Activity that only shows the startp layout.
 */
package com.dorridex.way.SoroushIman;

import android.app.Activity;
import android.os.Bundle;

public class Picker extends Activity {
    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startp);
	}
}
