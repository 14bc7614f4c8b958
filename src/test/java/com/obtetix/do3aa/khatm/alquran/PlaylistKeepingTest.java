/*
 * Checks how the screen keeps its playlist in a JSON file in the app's files directory: saved on
 * first start and on stop, loaded on later starts while the file is fresh, and expanded again when
 * it is old, on refresh, or when the file cannot be read. The playlist manager service is driven
 * either by settle or by intents the test builds and delivers itself, and its status is read after
 * each step.
 */
package com.obtetix.do3aa.khatm.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.actionbarsherlock.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class PlaylistKeepingTest {

	private final TestSupport system = new TestSupport();

	private File saved() {
		return new File(system.app.getFilesDir(), "Audio56332_playlist.json");
	}

	@Test
	public void firstStartExpandsAndSavesLaterStartsLoadUntilTheFileIsOld() {
		ActivityController<Audio56332> controller = system.start();
		Audio56332 first = controller.get();
		assertTrue(saved().isFile());
		assertEquals(PlaylistStatus.SAVED, Audio56332_PlaylistManager.getStatus(first));
		first.playlist.setCurrentIndex(2);
		// Pausing and stopping starts the save; settle delivers it before the next start reads the
		// file.
		controller.pause().stop(); // saves
		system.settle();
		controller = system.start();
		assertEquals(2, controller.get().playlist.getCurrentIndex()); // loaded from the file
		controller.pause().stop();
		system.settle();

		// Backdates the file by 172,800,000 ms, two days, so it is older than the allowed age and
		// the next start expands a fresh list whose current index is -1.
		assertTrue(saved().setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
		Audio56332 third = system.start().get();
		assertEquals(-1, third.playlist.getCurrentIndex()); // expanded again
		assertEquals(3, third.playlist.size());
	}

	@Test
	public void refreshExpandsAgainWithTheSpinnerShowing() {
		Audio56332 activity = system.start().get();
		Menu menu = TestSupport.optionsMenu(activity);
		activity.onOptionsItemSelected(menu.findItem(R.id.refresh));
		// While the refresh runs, the menu item carries an action view as its spinner; settle
		// finishes the expansion and the view is cleared.
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		system.settle();
		assertNull(menu.findItem(R.id.refresh).getActionView());
		assertEquals(3, TestSupport.rows(activity.getListView()).size());
	}

	@Test
	public void unreadableFileIsNotLoadedAndAMissingPlaylistIsAnExpandError() throws Exception {
		Audio56332 activity = system.start().get();
		// Writes text that cannot parse as JSON, so the load below must fail.
		try (FileWriter out = new FileWriter(saved())) {
			out.write("{not json");
		}
		Intent load = new Intent("com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.action.LOAD", null,
				activity, Audio56332_PlaylistManager.class);
		load.putExtra("com.obtetix.do3aa.khatm.alquran.PlaylistManager.extra.FILENAME", saved().getName());
		// A 60,000 ms limit keeps the just-written file fresh, so the failure comes from its
		// content and not its age.
		load.putExtra("com.obtetix.do3aa.khatm.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", 60000L);
		system.deliver(load);
		assertEquals(PlaylistStatus.NOT_LOADED, Audio56332_PlaylistManager.getStatus(activity));
		system.settle(); // the screen expands afresh, with the spinner
		// With the playlist set to null, expansion has nothing to expand and reports
		// ERROR_EXPANDING.
		Audio56332_PlaylistManager.setPlaylist(null);
		system.deliver(new Intent("com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.action.EXPAND", null,
				activity, Audio56332_PlaylistManager.class));
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio56332_PlaylistManager.getStatus(activity));
	}
}
