package com.obtetix.do3aa.khatm.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// ----------------------------------------------------------------------
// Audio56332$AudioCacheServiceReceiver
// ----------------------------------------------------------------------

public class Audio56332$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	// ------------------------------------------------------------------
	// Member variables
	// ------------------------------------------------------------------
	
	Audio56332 activity;
	
	// ------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache events need no handling here
	}
}
