/*
 * Picks an action bar colour by looking up a colour resource by name at run time, with a fixed
 * default.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.Context;

// ----------------------------------------------------------------------
// ColorSetProvider
// ----------------------------------------------------------------------

/**
 * Gives each screen its action bar colour, from the colour resource actionbar_NAME, or
 * actionbar_default when the screen has none.
 */
public class ColorSetProvider {

	/**
	 * @param name the screen's name, such as "list"
	 * @return the colour as an ARGB value
	 */
	public int getColorSet(Context context, String name) {
		// getIdentifier returns 0 when no colour of that name exists; for the name "list" it looks
		// up actionbar_list.
		int id = context.getResources().getIdentifier("actionbar_" + name, "color", context.getPackageName());
		return context.getResources().getColor((id != 0) ? id : R.color.actionbar_default);
	}
}
