/*
 * Applies the playlist manager's results to the activity. After a load or an expand, it takes the
 * playlist that the manager holds in a static slot, copies the repeat and shuffle modes from
 * preferences onto it, syncs it with the bound service, and rebinds the list and the mode
 * indicators. A load also saves the playlist and updates the seek bar. A failed load triggers an
 * expand, and an expand or an expanding error hides the refresh spinner.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// ----------------------------------------------------------------------
// Audio56332$PlaylistManagerReceiver
// ----------------------------------------------------------------------

public class Audio56332$PlaylistManagerReceiver extends BroadcastReceiver {
	
	// ------------------------------------------------------------------
	// Member variables
	// ------------------------------------------------------------------
	
	final Audio56332 activity;
	
	// ------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------
	
	/**
	 * Constructor.
	 * 
	 * @param activity the activity to update
	 */
	public Audio56332$PlaylistManagerReceiver(Audio56332 activity) {
		this.activity = activity;
	}
	
	// ------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Set only when a service is bound and holds no playlist or one that matches the
		// activity's old playlist. Only then is the service switched to the new list.
		boolean currentTrackMatched = false;
		if ("com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (activity.audioService != null) {
				Playlist servicePlaylist = activity.audioService.getPlaylist();
				// This check runs before activity.playlist is replaced, so it compares against the
				// playlist shown until now.
				if (servicePlaylist == null || servicePlaylist.matches(activity.playlist)) {
					currentTrackMatched = true;
				}
			}
			// The modes come from preferences, so a reload keeps the user's shuffle and repeat
			// choice instead of the modes stored in the file.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist plist = Audio56332_PlaylistManager.getPlaylist();
			if (plist != null) {
				// Keep the stored modes on the new playlist
				activity.playlist = plist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncWithService(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();
				activity.savePlaylist();
				// Hand the new playlist to the service if it was playing ours
				if (currentTrackMatched) {
					// audioService is non-null here, because currentTrackMatched can only be set
					// inside the null check above.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateSeekBar();
				// A reload into a paused service restarts the blinking time that the paused state
				// shows.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlink();
				}
			}
		}
		else if ("com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing saved could be loaded, so build the playlist afresh
			activity.expandPlaylist();
		}
		else if ("com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once saved
		}
		else if ("com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService != null) {
				Playlist servicePlaylist = activity.audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.matches(activity.playlist)) {
					currentTrackMatched = true;
				}
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist plist = Audio56332_PlaylistManager.getPlaylist();
			if (plist != null) {
				// Keep the stored modes on the new playlist
				activity.playlist = plist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncWithService(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();
				// Hand the new playlist to the service if it was playing ours
				if (currentTrackMatched) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Runs whether or not a playlist came back, so the spinner that expandPlaylist started
			// is cleared either way.
			activity.hideRefreshProgress();
		} else if ("com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.broadcast.ERROR".equals(action)) {
			String error = intent.getStringExtra("com.obtetix.do3aa.khatm.alquran.PlaylistManager.extra.STATUS");
			if (error != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant. Statuses
				// other than ERROR_EXPANDING are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(error);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
