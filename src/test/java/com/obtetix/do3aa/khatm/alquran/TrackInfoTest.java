/*
 * Checks the track info dialog for bundled tracks, untitled files, missing assets and live
 * streams, and that screen state and an open dialog survive recreation. Choosing Track info shows
 * a progress dialog and sets pendingTask while the tags are fetched in the background. Waiting on
 * pendingTask and then idling the main looper lets the result dialog show. The text helper reads
 * fields from the latest dialog and gives null for hidden ones.
 */
package com.obtetix.do3aa.khatm.alquran;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	private final TestSupport support = new TestSupport();
	private ActivityController<Audio56332> controller;
	private Audio56332 activity;

	@Before
	public void start() {
		controller = support.start();
		activity = controller.get();
	}

	/** Chooses Track info on a row and waits for the info dialog. */
	private void info(int position) throws Exception {
		TestSupport.chooseContextItem(activity, position, R.string.audio_context_menu_track_info);
		// Blocks until the background fetch finishes; the idle below then runs the result posted
		// to the main thread.
		activity.pendingTask.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A text of the latest dialog, null when hidden. */
	private static String text(int id) {
		TextView view = ShadowDialog.getLatestDialog().findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void bundledTrackShowsItsTags() throws Exception {
		// The media framework tells tracks apart by their place in the app's package
		DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
		AssetFileDescriptor fd = activity.getAssets().openFd("Audio56332/playlist_443106_437239_56332/track2.ogg");
		DataSource track = DataSource.toDataSource("apk@" + fd.getStartOffset());
		fd.close();
		ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_TITLE, "Al-Fatiha");
		ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_ARTIST, "Reciter");
		ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_YEAR, "2013");
		info(1);
		assertEquals("Al-Fatiha", text(R.id.title_text));
		assertEquals("Reciter", text(R.id.artist_text));
		// No album tag was added, so that field is hidden.
		assertNull(text(R.id.album_text));
		assertEquals("2013", text(R.id.year_text));
		// The description comes from the playlist entry, not from the tags.
		assertEquals("The second bundled track", text(R.id.description_text));
		assertNull(text(R.id.shoutcast_text));
	}

	@Test
	public void untitledFileShowsNoTitle() throws Exception {
		activity.playlist.add(new AudioItem("/sdcard/untitled.ogg", null, null, null, null, null, AudioItemKind.FILE));
		// The three bundled rows come first, so the added file is row 3.
		info(3);
		assertEquals(activity.getString(R.string.track_has_no_title), text(R.id.title_text));
		assertNull(text(R.id.artist_text));
		assertNull(text(R.id.description_text));
	}

	@Test
	public void missingAssetEndsProgress() {
		activity.playlist.add(new AudioItem("missing.ogg", "Missing", null, null, null, null, AudioItemKind.ASSET));
		TestSupport.chooseContextItem(activity, 3, R.string.audio_context_menu_track_info);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The fetch fails at once, and idling runs the failure path that closes the progress
		// dialog and shows the toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void streamShowsItsStation() throws Exception {
		// Port 0 lets the system choose a free port, which the uri below reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Station headers are sent only when the request asks for ICY metadata, so the test
			// also shows that the fetch sends Icy-MetaData: 1.
			if ("1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"))) {
				exchange.getResponseHeaders().add("icy-name", "Quran Radio");
				exchange.getResponseHeaders().add("icy-genre", "Recitation");
				exchange.getResponseHeaders().add("icy-description", "Day and night");
			}
			// A length of -1 sends no body; the headers carry everything.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			activity.playlist.add(new AudioItem("http://127.0.0.1:" + server.getAddress().getPort() + "/live",
					"Live", "Its own words", null, null, null, AudioItemKind.LIVE_STREAM));
			info(3);
		} finally {
			// info waits for the fetch before returning, so the server can be stopped without
			// cutting it off.
			server.stop(0);
		}
		assertEquals("Live", text(R.id.title_text));
		// Name and genre combine as "Name (Genre)".
		assertEquals("Quran Radio (Recitation)", text(R.id.shoutcast_text));
		// The stream's own description replaces the item's "Its own words".
		assertEquals("Day and night", text(R.id.description_text));
		assertNull(text(R.id.year_text));
	}

	@Test
	public void recreateKeepsStatusAndOpenDialog() throws Exception {
		shadowOf(activity.getListView()).performItemClick(0);
		support.settle();
		info(1);
		controller.recreate();
		// The info dialog opened before recreation shows again in the new screen, with the same
		// content.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Track 2", text(R.id.title_text));
		assertEquals("The second bundled track", text(R.id.description_text));
		assertEquals("Track 1", ((TextView) controller.get().findViewById(R.id.track_title)).getText().toString());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void recreateKeepsListPosition() {
		// 43 rows are enough for position 20 to become the first visible row.
		for (int i = 0; i < 40; i++) {
			activity.playlist.add(new AudioItem("t" + i, "T" + i, null, null, null, null, AudioItemKind.ASSET));
		}
		((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
		// Selection is set on the new row count only after the adapter is told the data changed.
		activity.getListView().setSelection(20);
		shadowOf(Looper.getMainLooper()).idle();
		Audio56332 again = controller.recreate().get();
		support.settle();
		assertEquals(20, again.getListView().getFirstVisiblePosition());
	}

	@Test
	public void recreateWhileFetchingFetchesAgain() throws Exception {
		TestSupport.chooseContextItem(activity, 1, R.string.audio_context_menu_track_info);
		// Recreating before the fetch finishes makes the new screen fetch again; the dialog
		// appears once its pendingTask is cleared.
		Audio56332 again = controller.recreate().get();
		TestSupport.await(() -> again.pendingTask == null);
		assertEquals("Track 2", text(R.id.title_text));
	}
}
