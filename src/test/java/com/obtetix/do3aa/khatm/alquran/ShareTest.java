/*
 * Checks the share text the screen builds for the app, the playing track and single rows, and that
 * the options menu's share provider holds the same text as the share actually started. The shared
 * helper takes the next started activity and checks that it is a plain-text send.
 */
package com.obtetix.do3aa.khatm.alquran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private final TestSupport support = new TestSupport();
	private Audio56332 activity;

	@Before
	public void start() {
		activity = support.start().get();
	}

	/** The text of the share the screen starts, checking it is plain text. */
	private String shared() {
		// Takes the intent off the started-activity queue, so each call sees the next share; with
		// none queued the call below throws on null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		return intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Shares from the options menu; the action provider must hold the same share. */
	private String shareFromMenu() throws Exception {
		Menu menu = TestSupport.optionsMenu(activity);
		// Reads ActionBarSherlock's chooser model for share_history.xml through reflection, to get
		// the intent the share action provider was given.
		Object model = ReflectionHelpers.callStaticMethod(Class.forName("com.actionbarsherlock.widget.ActivityChooserModel"),
				"get", ClassParameter.from(Context.class, activity), ClassParameter.from(String.class, "share_history.xml"));
		String provided = ReflectionHelpers.<Intent>callInstanceMethod(model, "getIntent").getStringExtra(Intent.EXTRA_TEXT);
		activity.onOptionsItemSelected(menu.findItem(R.id.share));
		assertEquals(provided, shared());
		return provided;
	}

	private String shareRow(AudioItem item) {
		activity.playlist.add(item);
		// The new item is the last row, so its position is size minus one.
		TestSupport.chooseContextItem(activity, activity.playlist.size() - 1, R.string.audio_context_menu_share);
		return shared();
	}

	@Test
	public void menuSharesThePlayingTrackElseTheApp() throws Exception {
		// With nothing playing, the share names the app by its action bar title.
		assertEquals("Listening to Khatm Al-Quran", shareFromMenu());
		shadowOf(activity.getListView()).performItemClick(1);
		support.settle();
		assertEquals("Listening to Track 2", shareFromMenu());
	}

	@Test
	public void rowSharesItsTrack() {
		TestSupport.chooseContextItem(activity, 2, R.string.audio_context_menu_share);
		assertEquals("Listening to Track 3", shared());
	}

	@Test
	public void trackLabelForms() {
		// Non-empty values from the fourth to sixth arguments go in parentheses, separated by
		// commas.
		assertEquals("Listening to A (B, C, 2001)", shareRow(new AudioItem("a", "A", null, "B", "C", "2001", AudioItemKind.FILE)));
		assertEquals("Listening to A (C, 2001)", shareRow(new AudioItem("a", "A", null, null, "C", "2001", AudioItemKind.FILE)));
		// An empty string is skipped just as null is, leaving only 2001.
		assertEquals("Listening to A (2001)", shareRow(new AudioItem("a", "A", null, "", null, "2001", AudioItemKind.URL)));
		// With an empty title the uri stands in and the other details are left out, so B does not
		// appear.
		assertEquals("Listening to /x.ogg", shareRow(new AudioItem("/x.ogg", "", null, "B", null, null, AudioItemKind.FILE)));
		assertEquals("Listening to ", shareRow(new AudioItem(null, null, null, null, null, null, AudioItemKind.FILE)));
		// A live stream puts its uri after the parenthesis.
		assertEquals("Listening to Radio (B) http://r", shareRow(new AudioItem("http://r", "Radio", null, "B", null, null,
				AudioItemKind.LIVE_STREAM)));
	}

	@Test
	public void goToCurrentTrackSaysThereIsNone() {
		activity.onOptionsItemSelected(TestSupport.optionsMenu(activity).findItem(R.id.goto_current_track));
		assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}
}
