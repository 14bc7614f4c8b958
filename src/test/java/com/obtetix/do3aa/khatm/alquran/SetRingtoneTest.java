/*
 * Checks the row context menu actions that turn a track into an alarm sound or ringtone. Checks on
 * phone type and storage happen on the screen before SetRingtoneService is started. The service
 * copies the bundled track into the media store, makes it the default, and reports back by
 * broadcast. lastBroadcast reads the outcome from the shadow application's record of broadcasts.
 */
package com.obtetix.do3aa.khatm.alquran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneTest {

	/**
	 * The service's actions and extras all share this prefix, so each name is the prefix plus a
	 * suffix.
	 */
	private static final String SERVICE = "com.obtetix.do3aa.khatm.alquran.SetRingtoneService.";

	private final TestSupport support = new TestSupport();

	/** Robolectric's media store, like a device's, keeps the entry's file in its RELATIVE_PATH folder. */
	@Test
	public void alarmSoundCopiesTrackAndMakesItTheDefault() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Audio56332 activity = support.start().get();
		TestSupport.chooseContextItem(activity, 0, R.string.audio_context_menu_alarm_sound);
		// Choosing the item only starts SetRingtoneService; settle delivers the intent so the copy
		// and broadcast happen.
		support.settle();
		Intent sent = lastBroadcast();
		assertEquals(SERVICE + "RINGTONE_SET", sent.getAction());
		Uri uri = sent.getParcelableExtra(SERVICE + "RINGTONE_URI");
		assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
		ContentResolver resolver = activity.getContentResolver();
		try (Cursor row = resolver.query(uri, new String[] { MediaStore.Audio.Media.IS_ALARM,
				MediaStore.MediaColumns.RELATIVE_PATH }, null, null, null)) {
			assertTrue(row.moveToFirst() && row.getInt(0) == 1);
			assertTrue(row.getString(1).startsWith(Environment.DIRECTORY_ALARMS));
		}
		try (InputStream copy = resolver.openInputStream(uri)) {
			// A byte-for-byte match shows the media store entry holds the bundled track1.ogg
			// asset, the track in row 0.
			assertArrayEquals(activity.getAssets().open("Audio56332/playlist_443106_437239_56332/track1.ogg")
					.readAllBytes(), copy.readAllBytes());
		}
	}

	@Test
	public void checksComeBeforeTheService() {
		Audio56332 activity = support.start().get();
		String ringtone = activity.getString(R.string.audio_context_menu_ringtone);
		assertTrue(titles(activity).contains(ringtone));
		// Without a phone the menu no longer offers ringtone, while other items remain.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertFalse(titles(activity).contains(ringtone));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		TestSupport.chooseContextItem(activity, 0, R.string.audio_context_menu_alarm_sound);
		assertEquals(activity.getString(R.string.unable_to_set_no_external_storage, activity.getString(R.string.alarm_sound)),
				ShadowToast.getTextOfLatestToast());
		// The storage check stopped the action on the screen, so no service intent was ever
		// started.
		assertTrue(support.started().isEmpty());
	}

	@Test
	public void missingTrackBroadcastsError() {
		// Delivered directly to the service, with an asset name that does not exist, so the copy
		// fails and ERROR is broadcast.
		support.deliver(new Intent(support.app, SetRingtoneService.class).putExtra(SERVICE + "AUDIO_ITEM",
				new AudioItem("none.ogg", null, null, null, null, null, AudioItemKind.ASSET)));
		assertEquals(SERVICE + "ERROR", lastBroadcast().getAction());
	}

	private static List<String> titles(Audio56332 activity) {
		Menu menu = TestSupport.contextMenu(activity, 0);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	/**
	 * Takes the newest recorded broadcast; with none recorded, sent.get(-1) throws.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(support.app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}
}
