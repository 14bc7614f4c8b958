/*
 * Routes Activity.showDialog and removeDialog past Robolectric's shadow into the framework's own
 * Activity code, so managed dialogs follow the platform's own bookkeeping.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Keeps an activity's managed dialogs as a device does (Robolectric's own neither closes a removed
 * dialog nor saves and restores them). Set for every test in robolectric.properties.
 */
@Implements(Activity.class)
public class DeviceDialogs extends ShadowActivity {

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return Reflector.reflector(Real.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void removeDialog(int id) {
		Reflector.reflector(Real.class, realActivity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface Real {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void removeDialog(int id);
	}
}
