/*
 * Builds the SoroushIman activity under Robolectric and prints the view tree of whatever is on
 * top. That is the latest dialog if it is still showing, or else the activity's own window. When
 * the registered property is set, the device id and the twr preferences are written first. They
 * must be written before buildActivity, because setup runs the activity's creation, which reads
 * them. Output is one line per visible view that has a resource id or is a TextView, indented two
 * spaces per level.
 */
package com.dorridex.way.SoroushIman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: `mvn -B test -Dtest=RunApp` starts SoroushIman in Robolectric and prints its first
 * screen (the register dialog; with -Dregistered=true, a try behind the gate that writes the registered prefs itself,
 * the main menu). Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void start() {
		if (Boolean.getBoolean("registered")) {
			Context c = RuntimeEnvironment.getApplication();
			// The secure ANDROID_ID is given the same value that is stored as dev_id below.
			Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "try");
			c.getSharedPreferences("twr", 0).edit().putBoolean("registered", true)
					.putString("dev_id", "try").putString("reg_id", "try").commit();
		}
		Activity a = Robolectric.buildActivity(SoroushIman.class).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("== " + a.getClass().getSimpleName() + " (" + a.getTitle() + ")");
		// A showing dialog sits over the activity, so its decor view is printed in place of the
		// activity's.
		print(d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView(), "");
	}

	/**
	 * Walks the tree depth first. A view that is not VISIBLE is skipped together with its whole
	 * subtree. A view with neither id nor text is not printed, but its children are still visited.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		// Only positive ids are looked up, because a view without an id has View.NO_ID (-1), which
		// has no resource entry name.
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
