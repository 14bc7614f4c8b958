/*
 * Starts the screen once and checks the action bar title, the three bundled rows, the background
 * image and which controls show. Pause is hidden until something plays, and serviceBound shows
 * that the bind TestSupport routes to AudioService took effect.
 */
package com.obtetix.do3aa.khatm.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTitleTracksAndControls() {
		Audio56332 activity = new TestSupport().start().get();
		assertEquals("Khatm Al-Quran", activity.getSupportActionBar().getTitle().toString());
		assertEquals(java.util.Arrays.asList("Track 1", "Track 2", "Track 3"), TestSupport.rows(activity.getListView()));
		assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.background_image)).getDrawable());
		for (int id : new int[] { R.id.play, R.id.prev, R.id.next, R.id.stop, R.id.seekbar, R.id.time_current,
				R.id.time_total, R.id.indicator_shuffle, R.id.indicator_repeat }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
		assertTrue(activity.serviceBound);
	}
}
