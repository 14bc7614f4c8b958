/*
 * Drives the playback screen through list clicks, control clicks, menu items and the seek bar
 * listener, and checks AudioService's state along with what the screen shows. Each test gets a
 * fresh TestSupport, so the bound service and the screen are new every time. After each action,
 * settle passes the service intents the screen started to AudioService before anything is checked.
 */
package com.obtetix.do3aa.khatm.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * Field initializers run in order, so TestSupport creates and binds AudioService before the
	 * screen starts and binds to it.
	 */
	private final TestSupport system = new TestSupport();
	private final Audio56332 activity = system.start().get();
	private final AudioService service = system.audioService;

	private String title() {
		return ((TextView) activity.findViewById(R.id.track_title)).getText().toString();
	}

	/**
	 * Clicking alone only queues the service intent; settle delivers it so the state can be
	 * checked.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		system.settle();
	}

	@Test
	public void tappingARowPlaysItsTrack() {
		// Row 1 is the second bundled track, so track2.ogg plays.
		shadowOf(activity.getListView()).performItemClick(1);
		system.settle();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("track2.ogg", service.getCurrentItem().getUri());
		assertEquals("Track 2", title());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
		// TestSupport makes every track 1100 ms long, so the seek bar max is 1100 and the total
		// time shows as 0:01.
		assertEquals(TestSupport.TRACK_MILLIS, ((SeekBar) activity.findViewById(R.id.seekbar)).getMax());
		assertEquals("0:01", ((TextView) activity.findViewById(R.id.time_total)).getText().toString());
	}

	@Test
	public void transportControlsDriveTheService() {
		shadowOf(activity.getListView()).performItemClick(0);
		system.settle();
		click(R.id.pause);
		assertEquals(PlayerState.Paused, service.getState());
		assertTrue(activity.timeBlinkTimer.running);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertEquals(PlayerState.Playing, service.getState());
		assertFalse(activity.timeBlinkTimer.running);
		click(R.id.next);
		assertEquals("Track 2", title());
		click(R.id.prev);
		assertEquals("Track 1", title());
		activity.seekBar.setProgress(500);
		// Calling the listener with fromUser true stands in for a user drag; setProgress on its
		// own reports fromUser false.
		shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, 500, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(500, service.getPosition());
		click(R.id.stop);
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals(activity.getString(R.string.no_track), title());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void stopMenuItemStops() {
		shadowOf(activity.getListView()).performItemClick(2);
		system.settle();
		activity.onOptionsItemSelected(TestSupport.optionsMenu(activity).findItem(R.id.stop));
		system.settle();
		assertEquals(PlayerState.Stopped, service.getState());
	}

	@Test
	public void modeBoxesStoreTheModesAndSteerTheEndOfATrack() {
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, activity.getRepeatMode());
		shadowOf(activity.getListView()).performItemClick(2);
		system.settle();
		// ONE_TRACK replays the same track when it ends, so track3 is still current and playing.
		finishTrack();
		assertEquals("track3.ogg", service.getCurrentItem().getUri());
		assertEquals(PlayerState.Playing, service.getState());
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
		// Under ALL_TRACKS the end of track3, the last row, wraps to track1.
		finishTrack();
		assertEquals("track1.ogg", service.getCurrentItem().getUri());
		click(R.id.indicator_repeat_box);
		click(R.id.indicator_shuffle_box);
		assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		activity.onOptionsItemSelected(TestSupport.optionsMenu(activity).findItem(R.id.shuffle_mode_off));
		assertEquals(PlaylistMode.SEQUENTIAL, activity.getPlaylistMode());
		click(R.id.indicator_shuffle_box);
		assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
		assertEquals("SHUFFLE", activity.getSharedPreferences("com.obtetix.do3aa.khatm.alquran.AudioActivity",
				Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null));
		// The restarted screen keeps the modes
		Audio56332 again = new TestSupport().start().get();
		assertEquals(PlaylistMode.SHUFFLE, again.playlist.getPlaylistMode());
		assertEquals(RepeatMode.OFF, again.playlist.getRepeatMode());
	}

	/**
	 * Runs the looper 1200 ms, 100 ms past the 1100 ms track length, so the shadow player reports
	 * completion.
	 */
	private void finishTrack() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TestSupport.TRACK_MILLIS + 100));
		system.settle();
	}
}
