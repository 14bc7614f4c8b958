/*
 * Collects a playlist's folder, owner and three modes through chained setters, then build lists
 * that folder in the context's assets and makes the Playlist. The setters may come in any order,
 * but build lists whatever folder was set. The modes default to AUTOMATIC, SEQUENTIAL and OFF.
 * Tracks are added only when a listing context is set; otherwise the playlist carries only its
 * settings.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

// ----------------------------------------------------------------------
// PlaylistBuilder
// ----------------------------------------------------------------------

/**
 * Builds a Playlist for a bundled assets folder. Without setContext the playlist comes out empty,
 * for Audio56332_PlaylistManager to expand; with it the folder's files become its tracks.
 */
public class PlaylistBuilder {

	// ------------------------------------------------------------------
	// Member variables
	// ------------------------------------------------------------------

	private final Context context;
	/**
	 * Build only checks whether this is set. The listing always comes from the constructor's
	 * context.
	 */
	private Context listingContext;
	private String folder;
	private String ownerClass;
	/**
	 * These defaults apply when the matching setter is never called.
	 */
	private PlayMode playMode = PlayMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;

	// ------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------

	/**
	 * Constructor.
	 * 
	 * @param context the context whose assets hold the folder
	 */
	public PlaylistBuilder(Context context) {
		this.context = context;
	}

	// ------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------

	public PlaylistBuilder setFolder(String folder) {
		this.folder = folder;
		return this;
	}

	/**
	 * Makes build add the folder's files as the tracks, at once.
	 */
	public PlaylistBuilder setContext(Context listingContext) {
		this.listingContext = listingContext;
		return this;
	}

	public PlaylistBuilder setPlayMode(PlayMode playMode) {
		this.playMode = playMode;
		return this;
	}

	public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistBuilder setOwnerClass(String ownerClass) {
		this.ownerClass = ownerClass;
		return this;
	}

	/**
	 * Returns null when the folder holds no files or can't be read. Listed tracks are sorted by
	 * file name and titled by it, without its extension.
	 */
	public Playlist build() {
		String[] files;
		try {
			// An IOException or an empty listing returns null before any Playlist is made, whether
			// or not tracks would have been added.
			files = context.getAssets().list(folder);
		} catch (IOException e) {
			return null;
		}
		if ((files == null) || (files.length == 0)) {
			return null;
		}
		Playlist playlist = new Playlist(folder, ownerClass, playMode, playlistMode, repeatMode);
		if (listingContext != null) {
			// Sorts in plain String order, so "10.mp3" comes before "2.mp3". The order the asset
			// listing returns is not relied on.
			Arrays.sort(files);
			for (String file : files) {
				int dot = file.lastIndexOf('.');
				// dot > 0 keeps a name with only a leading dot whole: "a.b.mp3" gives "a.b",
				// ".ogg" stays ".ogg" and "x" stays "x".
				String title = (dot > 0) ? file.substring(0, dot) : file;
				// The URI is the bare file name, not folder/name; SetRingtoneService joins the
				// folder back on when it opens an asset.
				playlist.add(new AudioItem(file, title, null, null, null, null, AudioItemKind.ASSET));
			}
		}
		return playlist;
	}
}
