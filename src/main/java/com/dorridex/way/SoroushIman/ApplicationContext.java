/*
 * Holds the one Application object in a static field set in onCreate, and a Handler on the main
 * looper so any thread can post work to the UI thread.
 */
package com.dorridex.way.SoroushIman;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The application object: other classes reach it through getInstanse() and post to the main
 * thread with its mHandler.
 */
public class ApplicationContext extends Application {
	private static ApplicationContext instance;
	public final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstanse returns null until this line has run.
		instance = this;
	}

	public static ApplicationContext getInstanse() {
		return instance;
	}
}
