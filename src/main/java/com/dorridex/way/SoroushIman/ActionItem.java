/*
 * Holds the data for one entry: an icon or bitmap thumbnail, a title and a second title, a
 * typeface, an int tag, a selected flag and a click listener. Each value sits in its own field
 * with a plain setter and getter and no checks.
 */
package com.dorridex.way.SoroushIman;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem {
	private Drawable icon;
	private Bitmap thumb;
	private String title;
	private String title_en;
	private View.OnClickListener listener;
	private boolean selected;
	private int tag;
	private Typeface face;

	/**
	 * Leaves every field at its default: null references, false for selected and 0 for tag.
	 */
	public ActionItem() {

	}
	public ActionItem(Drawable icon) {
		this.icon = icon;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	public int getTag() {
		return this.tag;
	}
	public void setFace(Typeface face) {
		this.face = face;
	}
	public Typeface getFace() {
		return this.face;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return this.title;
	}
	public void setTitle_en(String title_en) {
		this.title_en = title_en;
	}
	public String getTitle_en() {
		return this.title_en;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public Drawable getIcon() {
		return this.icon;
	}
	/**
	 * The listener is only stored; nothing here attaches it to a view or calls it.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
	public View.OnClickListener getListener() {
		return this.listener;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isSelected() {
		return this.selected;
	}
	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}
	public Bitmap getThumb() {
		return this.thumb;
	}
}
