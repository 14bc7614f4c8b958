/*
 * Factory of framework dialogs; it has only static methods.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

// ----------------------------------------------------------------------
// DialogFactory
// ----------------------------------------------------------------------

/**
 * Builds the app's plain dialogs.
 */
public final class DialogFactory {

	/**
	 * Private so the class is never instantiated.
	 */
	private DialogFactory() {
	}

	/**
	 * A cancellable progress dialog that turns until dismissed.
	 */
	public static Dialog create(Context context) {
		// The dialog is returned unshown; the caller shows it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}
}
