/*
 * Listens for the ringtone service's success and error broadcasts while the activity is started.
 * onStart registers it and onStop unregisters it. Both actions are accepted and neither changes
 * the activity, so setAsSound's toasts are the only feedback the user sees.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// ----------------------------------------------------------------------
// Audio56332$SetRingtoneReceiver
// ----------------------------------------------------------------------

public class Audio56332$SetRingtoneReceiver extends BroadcastReceiver {
	
	// ------------------------------------------------------------------
	// Member variables
	// ------------------------------------------------------------------
	
	final Audio56332 activity;
	
	// ------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------
	
	/**
	 * Constructor.
	 * 
	 * @param activity the activity to update
	 */
	public Audio56332$SetRingtoneReceiver(Audio56332 activity) {
		this.activity = activity;
	}
	
	// ------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Actions are matched by exact string, and any other action falls through without effect.
		String action = intent.getAction();
		if ("com.obtetix.do3aa.khatm.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to report
		}
		else if ("com.obtetix.do3aa.khatm.alquran.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to report
		}
	}
}
