/*
 * Helpers that each screen calls while building its action bar. getIndex reads the current
 * orientation, setupActionBar sets the title and turns off the up button once, refreshActionBar
 * sets the title again when the screen returns, and applyColorSet paints the bars. The index is
 * passed on to getTitle, which does not use it, so every orientation shows the app name.
 * handleMenuItem lets a screen's menu handler mark a checkable choice.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

// ----------------------------------------------------------------------
// AppHelper
// ----------------------------------------------------------------------

/**
 * Action bar and menu helpers shared by the app's screens.
 */
public final class AppHelper {

	private AppHelper() {
	}

	/**
	 * The screen's orientation index (a Configuration.ORIENTATION_ value), the one the title and
	 * action bar are set up for.
	 */
	public static int getIndex(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * The app's title; it is the same in every orientation.
	 */
	public static String getTitle(Context context, int index) {
		return context.getString(R.string.app_name);
	}

	/**
	 * Paints the action bar, and its split bar too when split is set.
	 */
	public static void applyColorSet(ActionBar actionBar, boolean split, int color) {
		actionBar.setBackgroundDrawable(new ColorDrawable(color));
		if (split) {
			actionBar.setSplitBackgroundDrawable(new ColorDrawable(color));
		}
	}

	/**
	 * Shows the app's title, with no up button: the screen is the app's top level.
	 */
	public static void setupActionBar(Activity activity, ActionBar actionBar, int index) {
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getTitle(activity, index));
	}

	/**
	 * Sets the title again, for a screen that comes back to the front.
	 */
	public static void refreshActionBar(ActionBar actionBar, int index) {
		// A null bar is skipped, so a screen without an action bar can still call this.
		if (actionBar != null) {
			actionBar.setTitle(getTitle(actionBar.getThemedContext(), index));
		}
	}

	/**
	 * Checks a checkable item, such as a mode in a submenu.
	 * 
	 * @return true when the item was handled
	 */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		// A non-checkable item returns false, so the caller goes on with its own handling.
		if (item.isCheckable()) {
			item.setChecked(true);
			return true;
		}
		return false;
	}
}
