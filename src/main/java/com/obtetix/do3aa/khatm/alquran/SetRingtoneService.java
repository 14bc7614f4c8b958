/*
 * Does the whole job on the main thread inside onStartCommand. It picks the shared folder and
 * media-store flag for the type, opens the track as an asset or a file, inserts a media-store
 * entry, copies the bytes into it and makes it the default. Every outcome sends exactly one
 * broadcast and stops this start id.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// ----------------------------------------------------------------------
// SetRingtoneService
// ----------------------------------------------------------------------

/**
 * Started service that makes a track the device's default ringtone, notification sound or alarm
 * sound: it copies the track into the shared folder for that type through the media store and
 * sets it as the default. It ends in RINGTONE_SET (with the type and the new URI) or
 * ERROR (with the type and a message).
 */
public class SetRingtoneService extends Service {

	// ------------------------------------------------------------------
	// Member variables
	// ------------------------------------------------------------------

	private static final String PREFIX = "com.obtetix.do3aa.khatm.alquran.SetRingtoneService.";

	// ------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------

	@Override
	public IBinder onBind(Intent intent) {
		// Binding gets no interface; the service is driven only through startService.
		return null;
	}

	/**
	 * Takes the AUDIO_ITEM, AUDIO_FOLDER and RINGTONE_TYPE extras and does the work at once.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any type other than notification or alarm, including a missing extra, is handled as a
		// ringtone by setAsSound.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		Intent result;
		try {
			// A missing AUDIO_ITEM makes setAsSound throw a NullPointerException, which the
			// RuntimeException branch below turns into an ERROR broadcast.
			Uri uri = setAsSound((AudioItem) intent.getParcelableExtra(PREFIX + "AUDIO_ITEM"),
					intent.getStringExtra(PREFIX + "AUDIO_FOLDER"), type);
			result = broadcast("RINGTONE_SET", type);
			result.putExtra(PREFIX + "RINGTONE_URI", uri);
		} catch (IOException | RuntimeException e) {
			// The message is the exception's toString, so it carries both the class and the text.
			result = broadcast("ERROR", type);
			result.putExtra(PREFIX + "ERROR_MESSAGE", e.toString());
		}
		sendBroadcast(result);
		// stopSelf(startId) stops the service only if no later start has arrived, so overlapping
		// requests each get to finish.
		stopSelf(startId);
		// The service is not restarted after being killed, so a request lost that way sends no
		// broadcast.
		return START_NOT_STICKY;
	}

	// ------------------------------------------------------------------
	// Private methods
	// ------------------------------------------------------------------

	/**
	 * Adds the track to the media store in the type's shared folder (Ringtones, Notifications or
	 * Alarms), flagged for the type, copies the track (an asset under folder, else the file at its
	 * URI) into the new entry and makes it the default. The media store itself names the file in
	 * the folder from DISPLAY_NAME and RELATIVE_PATH, as it does from Android 10 on.
	 * 
	 * @return the new media store URI
	 */
	private Uri setAsSound(AudioItem item, String folder, int type) throws IOException {
		String directory;
		String flag;
		// Folder and flag are chosen together, so the entry lands in the matching shared folder
		// and is marked for that same use.
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION: {
			directory = Environment.DIRECTORY_NOTIFICATIONS;
			flag = MediaStore.Audio.Media.IS_NOTIFICATION;
			break;
		}
		case RingtoneManager.TYPE_ALARM: {
			directory = Environment.DIRECTORY_ALARMS;
			flag = MediaStore.Audio.Media.IS_ALARM;
			break;
		}
		default: {
			directory = Environment.DIRECTORY_RINGTONES;
			flag = MediaStore.Audio.Media.IS_RINGTONE;
			break;
		}
		}
		// The display name is the URI's last path segment: "F/x.ogg" and "x.ogg" both give
		// "x.ogg".
		String name = new File(item.getUri()).getName();
		// Folder "F" and URI "x.ogg" give the asset "F/x.ogg"; with no folder the URI is the path
		String assetPath = (folder == null || "".equals(folder)) ? item.getUri() : folder + "/" + item.getUri();
		ContentResolver resolver = getContentResolver();
		Uri uri;
		// The source is opened before anything is inserted, so an unreadable track fails without
		// leaving an empty media-store entry.
		try (InputStream in = item.isAsset() ? getAssets().open(assetPath) : new FileInputStream(item.getUri())) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE,
					MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1)));
			values.put(flag, true);
			uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null) {
				throw new IOException("The media store did not take " + name);
			}
			try (OutputStream out = resolver.openOutputStream(uri)) {
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the stream, and each write takes only the n bytes
				// just read.
				for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
			}
		}
		// Runs only after both streams have closed, so the default points at a fully written
		// entry.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		return uri;
	}

	private static Intent broadcast(String name, int type) {
		// The action is PREFIX plus the name, such as PREFIX + "ERROR". The default category and
		// the type extra are always added, so receivers can match on the action and tell the types
		// apart.
		Intent intent = new Intent(PREFIX + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PREFIX + "RINGTONE_TYPE", type);
		return intent;
	}
}
