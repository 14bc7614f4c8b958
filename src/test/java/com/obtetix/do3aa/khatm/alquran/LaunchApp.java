/*
 * Finds the launcher activity through the package manager, builds and settles it, then prints its
 * class name, action bar title, list rows and the transport controls that are visible. The cast to
 * SherlockListActivity and the fixed id list mean a launcher screen without that base class or
 * those views fails with an exception rather than printing.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric and
 * prints what the screen shows. Left out of the test suite (see the pom).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		TestSupport system = new TestSupport();
		// The launch intent names the launcher component, so its class name is enough to load the
		// activity type.
		Intent launch = system.app.getPackageManager().getLaunchIntentForPackage(system.app.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		SherlockListActivity screen = (SherlockListActivity) Robolectric.buildActivity(type, launch).setup().get();
		// Delivers the service intents the screen started on creation, so rows and controls show
		// their settled state.
		system.settle();
		System.out.println("Screen: " + type.getSimpleName());
		System.out.println("Action bar: " + screen.getSupportActionBar().getTitle());
		for (String row : TestSupport.rows(screen.getListView())) {
			System.out.println("  row: " + row);
		}
		StringBuilder controls = new StringBuilder("Controls shown:");
		// Each id must exist in the launcher's layout; a missing one gives null and
		// findViewById(id).getVisibility() throws.
		for (int id : new int[] { R.id.indicator_shuffle_box, R.id.prev, R.id.play, R.id.pause, R.id.stop, R.id.next,
				R.id.indicator_repeat_box, R.id.seekbar, R.id.time_current, R.id.time_total }) {
			if (screen.findViewById(id).getVisibility() == View.VISIBLE) {
				controls.append(' ').append(screen.getResources().getResourceEntryName(id));
			}
		}
		System.out.println(controls);
	}
}
