/*
 * A started service that does one playlist job per request and then stops itself. The playlist
 * lives in a static field, which callers set before EXPAND or SAVE and read after LOADED or
 * EXPANDED. A static status records which job is running or how the last one ended, and both
 * fields are guarded by the class lock so callers on other threads see current values. Each job
 * sets a busy status, then its final status, and only then broadcasts, so a receiver that calls
 * getStatus sees the outcome. EXPAND with SAVE_AFTER_EXPANDING saves only when the expansion
 * succeeded.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import org.json.JSONException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

// ----------------------------------------------------------------------
// Audio56332_PlaylistManager
// ----------------------------------------------------------------------

/**
 * Started service that keeps Audio56332's playlist: LOAD reads the saved JSON file back when it is
 * young enough, EXPAND fills the playlist handed in through setPlaylist from the track arrays, SAVE
 * writes it to the app's files folder. Each ends in a broadcast; the playlist itself goes back and
 * forth through the static setPlaylist and getPlaylist.
 */
public class Audio56332_PlaylistManager extends Service {

	// ------------------------------------------------------------------
	// Member variables
	// ------------------------------------------------------------------

	private static final String ACTION = "com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.action.";
	/**
	 * Result broadcasts are this prefix plus PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
	 * PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR.
	 */
	private static final String BROADCAST = "com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.broadcast.";
	/**
	 * Extras read here are FILENAME, MAX_AGE_MILLISECS, the four *_RES_ID array ids and
	 * SAVE_AFTER_EXPANDING; an ERROR broadcast adds STATUS.
	 */
	private static final String EXTRA = "com.obtetix.do3aa.khatm.alquran.PlaylistManager.extra.";

	private static Playlist playlist;
	/**
	 * Stays NONE until the first job runs and is not reset after one ends, so it keeps the outcome
	 * of the last job.
	 */
	private static PlaylistStatus status = PlaylistStatus.NONE;

	// ------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------

	public static synchronized void setPlaylist(Playlist newPlaylist) {
		playlist = newPlaylist;
	}

	public static synchronized Playlist getPlaylist() {
		return playlist;
	}

	public static synchronized PlaylistStatus getStatus(Context context) {
		return status;
	}

	public static boolean isLoading(Context context) {
		return getStatus(context) == PlaylistStatus.LOADING;
	}

	public static boolean isExpanding(Context context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	public static boolean isSaving(Context context) {
		return getStatus(context) == PlaylistStatus.SAVING;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gives a null action, which matches no branch, so such a request only stops
		// the service.
		String action = (intent != null) ? intent.getAction() : null;
		String fileName = (intent != null) ? intent.getStringExtra(EXTRA + "FILENAME") : null;
		if ((ACTION + "LOAD").equals(action)) {
			// A missing MAX_AGE_MILLISECS defaults to 0, which no file saved in the past passes,
			// so the load reports PLAYLIST_NOT_LOADED.
			load(fileName, intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0));
		} else if ((ACTION + "EXPAND").equals(action)) {
			if (expand(intent) && intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false)) {
				save(fileName);
			}
		} else if ((ACTION + "SAVE").equals(action)) {
			save(fileName);
		}
		// stopSelf(startId) stops the service only if no later request has arrived, so requests
		// queued behind this one still run.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	// ------------------------------------------------------------------
	// Private methods
	// ------------------------------------------------------------------

	private static synchronized void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
	}

	/**
	 * Reads the file when it is younger than maxAge: PLAYLIST_LOADED, else PLAYLIST_NOT_LOADED.
	 */
	private void load(String fileName, long maxAge) {
		setStatus(PlaylistStatus.LOADING);
		File file = new File(getFilesDir(), fileName);
		Playlist loaded = null;
		// Example: a file saved ten minutes ago with maxAge 3600000 has age 600000, which is below
		// the limit, so it is read; with maxAge 0 it is skipped.
		if (file.isFile() && (System.currentTimeMillis() - file.lastModified() < maxAge)) {
			try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
				// The whole file is read at once and decoded as UTF-8, the encoding that save
				// writes.
				byte[] bytes = new byte[(int) file.length()];
				in.readFully(bytes);
				loaded = Playlist.fromJson(new String(bytes, StandardCharsets.UTF_8));
			} catch (IOException | JSONException | IllegalArgumentException e) {
				loaded = null;
			}
		}
		if (loaded != null) {
			// The playlist is set before the status and the broadcast, so a receiver of
			// PLAYLIST_LOADED finds it through getPlaylist.
			setPlaylist(loaded);
			setStatus(PlaylistStatus.LOADED);
			sendBroadcast(broadcast("PLAYLIST_LOADED"));
		} else {
			setStatus(PlaylistStatus.NOT_LOADED);
			sendBroadcast(broadcast("PLAYLIST_NOT_LOADED"));
		}
	}

	/**
	 * Adds a track to the handed-in playlist, when it is still empty, for each entry of the four
	 * arrays: file, title, description and type (an AudioItemKind name).
	 * 
	 * @return false after an ERROR broadcast
	 */
	private boolean expand(Intent intent) {
		setStatus(PlaylistStatus.EXPANDING);
		// Expansion fills the playlist set earlier through setPlaylist; it never creates one.
		Playlist plist = getPlaylist();
		try {
			Resources resources = getResources();
			// A missing id extra defaults to 0, which names no resource, so getStringArray throws
			// NotFoundException and the request ends as ERROR_EXPANDING.
			String[] files = resources.getStringArray(intent.getIntExtra(EXTRA + "FILES_RES_ID", 0));
			String[] titles = resources.getStringArray(intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0));
			String[] descriptions = resources.getStringArray(intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0));
			String[] types = resources.getStringArray(intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0));
			// The four arrays must line up index by index, with entry i of each describing track
			// i; for example, 30 files with 29 titles fails here.
			if ((plist == null) || (titles.length != files.length) || (descriptions.length != files.length)
					|| (types.length != files.length)) {
				throw new IllegalArgumentException("No playlist, or track arrays of different lengths");
			}
			// A playlist that two EXPAND requests handed in is filled once
			if (plist.size() == 0) {
				for (int i = 0; i < files.length; i++) {
					// Artist, album and year start out null. AudioItemKind.valueOf throws
					// IllegalArgumentException for a type that is not a constant name, and the
					// catch below handles it.
					plist.add(new AudioItem(files[i], titles[i], descriptions[i], null, null, null,
							AudioItemKind.valueOf(types[i])));
				}
			}
		} catch (Resources.NotFoundException | IllegalArgumentException e) {
			sendError(PlaylistStatus.ERROR_EXPANDING);
			return false;
		}
		setStatus(PlaylistStatus.EXPANDED);
		sendBroadcast(broadcast("PLAYLIST_EXPANDED"));
		return true;
	}

	/**
	 * Writes the handed-in playlist as JSON: PLAYLIST_SAVED, or ERROR with ERROR_SAVING.
	 */
	private void save(String fileName) {
		setStatus(PlaylistStatus.SAVING);
		Playlist plist = getPlaylist();
		try {
			// A missing playlist is raised as an IOException so that it takes the same
			// ERROR_SAVING path as a failed write.
			if (plist == null) {
				throw new IOException("No playlist to save");
			}
			String json = plist.toJson();
			// The file is created or overwritten under the given name in the app's files folder,
			// the same place load reads from.
			try (OutputStream out = new FileOutputStream(new File(getFilesDir(), fileName))) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException | JSONException e) {
			sendError(PlaylistStatus.ERROR_SAVING);
			return;
		}
		setStatus(PlaylistStatus.SAVED);
		sendBroadcast(broadcast("PLAYLIST_SAVED"));
	}

	/**
	 * The status is set before broadcasting so a receiver that calls getStatus sees the error; the
	 * STATUS extra carries the enum's name, such as ERROR_SAVING.
	 */
	private void sendError(PlaylistStatus error) {
		setStatus(error);
		Intent intent = broadcast("ERROR");
		intent.putExtra(EXTRA + "STATUS", error.name());
		sendBroadcast(intent);
	}

	private static Intent broadcast(String name) {
		Intent intent = new Intent(BROADCAST + name);
		// A receiver's filter must also list CATEGORY_DEFAULT, because every category of an intent
		// has to be in the filter for it to match.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
}
