/*
 * Takes PLAY, PAUSE, STOP, PREVIOUS and NEXT through onStartCommand and drives one MediaPlayer.
 * The player is built fresh for each track and released on stop, on a track change and on destroy.
 * startCurrentItem opens the track and prepares it in the background, onPrepared starts playback,
 * and onCompletion asks the playlist for the next track with TRACK_ENDED, stopping when there is
 * none. Every state change goes through setState, which updates the playlist and broadcasts
 * STATE_CHANGED, so the broadcasts and getState agree. Bound clients get a LocalBinder built with
 * this service.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

// ----------------------------------------------------------------------
// AudioService
// ----------------------------------------------------------------------

/**
 * Started and bound service that plays a playlist with MediaPlayer: an asset track from the
 * playlist's folder, any other track from its URI. Its actions come in onStartCommand; its state,
 * track and position go out as broadcasts. At a track's end it goes on as the playlist's repeat
 * and playlist modes say.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	// ------------------------------------------------------------------
	// Member variables
	// ------------------------------------------------------------------

	private static final String ACTION = "com.obtetix.do3aa.khatm.alquran.audio.action.";
	private static final String BROADCAST = "com.obtetix.do3aa.khatm.alquran.broadcast.";
	private static final String EXTRA = "com.obtetix.do3aa.khatm.alquran.extra.";

	/**
	 * Null whenever no track is loaded; pause, resume and seekTo check the state before touching
	 * it.
	 */
	MediaPlayer player;
	private Playlist playlist;
	private AudioItem currentItem;
	/**
	 * Goes to Preparing when a track opens, to Playing once it is prepared, between Playing and
	 * Paused, and back to Stopped on stop, on error or at the playlist's end.
	 */
	private PlayerState state = PlayerState.Stopped;
	/**
	 * While set, PLAY of the current track resumes it instead of starting it again.
	 */
	private boolean paused;
	/**
	 * Used only while no playlist is set; once one is, getRepeatMode reads the playlist's mode.
	 */
	private RepeatMode repeatMode = RepeatMode.OFF;

	// ------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Tells the playlist the player's state.
	 */
	public void refreshPlaylist() {
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public PlayerState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean hasPlayer() {
		return player != null;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * This service never starts playing by itself.
	 */
	public boolean isAutoStart() {
		return false;
	}

	/**
	 * This service never starts playing by itself, idle or not.
	 */
	public boolean isAutoStartWhenIdle() {
		return false;
	}

	/**
	 * The play position in milliseconds, -1 without a prepared player.
	 */
	public int getPosition() {
		// Example: while Preparing, this returns -1 because the player is not ready yet.
		return isPrepared() ? player.getCurrentPosition() : -1;
	}

	/**
	 * The track's length in milliseconds, -1 without a prepared player.
	 */
	public int getDuration() {
		return isPrepared() ? player.getDuration() : -1;
	}

	/**
	 * Seeks a prepared player and broadcasts POSITION_CHANGED.
	 */
	public void seekTo(int position) {
		if (isPrepared()) {
			player.seekTo(position);
			// The broadcast carries the requested position, sent right after the seek call.
			Intent intent = broadcast("POSITION_CHANGED");
			intent.putExtra(EXTRA + "SEEK_POSITION", position);
			sendBroadcast(intent);
		}
	}

	/**
	 * The current track's title, its URI when it has none; empty while stopped.
	 */
	public String getNowPlayingText() {
		if ((currentItem == null) || (state == PlayerState.Stopped)) {
			return "";
		}
		String title = currentItem.getTitle();
		return ((title != null) && (title.length() > 0)) ? title : currentItem.getUri();
	}

	public RepeatMode getRepeatMode() {
		return (playlist != null) ? playlist.getRepeatMode() : repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		// Kept here as well so the choice holds while no playlist is set.
		this.repeatMode = repeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public PlaylistMode getPlaylistMode() {
		return (playlist != null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = (intent != null) ? intent.getAction() : null;
		if (getPlayAction().equals(action)) {
			// A missing TRACK_INDEX means -1, the current track.
			play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
		} else if (getPauseAction().equals(action)) {
			pause();
		} else if (getStopAction().equals(action)) {
			stop();
		} else if (getPreviousAction().equals(action)) {
			// The player restarts only when the playlist moved; otherwise playback goes on
			// untouched.
			if ((playlist != null) && playlist.previous()) {
				startCurrentItem();
			}
		} else if (getNextAction().equals(action)) {
			if ((playlist != null) && playlist.next(AdvanceReason.MANUAL)) {
				startCurrentItem();
			}
		}
		// START only gets the service running
		return START_NOT_STICKY;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The state becomes Playing only here, so getPosition and getDuration start answering from
		// this point.
		mp.start();
		setState(PlayerState.Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// With TRACK_ENDED the playlist picks what follows under its repeat and playlist modes;
		// false means nothing follows, and the service stops.
		if ((playlist != null) && playlist.next(AdvanceReason.TRACK_ENDED)) {
			startCurrentItem();
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The player is released before the error goes out. Returning true tells MediaPlayer the
		// error was handled, so onCompletion is not called as well.
		stop();
		sendError(getString(R.string.unable_to_play, currentItem.getUri()));
		return true;
	}

	@Override
	public void onDestroy() {
		// Releases the player so it holds no decoder resources after the service ends.
		releasePlayer();
		super.onDestroy();
	}

	// ------------------------------------------------------------------
	// Private methods
	// ------------------------------------------------------------------

	/**
	 * Plays the playlist's track at index, or its current track for -1; resumes the current track
	 * instead while paused.
	 */
	private void play(int index) {
		if (playlist == null) {
			return;
		}
		if (index == -1) {
			// Example: with a current index of -1, meaning none is chosen yet, PLAY without an
			// index plays track 0.
			index = Math.max(playlist.getCurrentIndex(), 0);
		}
		// Resuming needs all three conditions: the paused flag, the Paused state and the same
		// index. PLAY of another track while paused starts that track from the beginning.
		if (paused && (state == PlayerState.Paused) && playlist.isCurrentIndex(index)) {
			paused = false;
			player.start();
			setState(PlayerState.Playing);
		} else if (playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(index);
			startCurrentItem();
		}
	}

	private void pause() {
		if (state == PlayerState.Playing) {
			player.pause();
			// The flag lets a later PLAY of this track resume it rather than start it over.
			paused = true;
			setState(PlayerState.Paused);
		}
	}

	private void stop() {
		releasePlayer();
		paused = false;
		setState(PlayerState.Stopped);
		// Sent after setState, so getNowPlayingText sees Stopped and sends an empty text.
		sendNowPlayingText();
	}

	private void startCurrentItem() {
		// The old player is released before the new one is built, so only one exists at a time.
		releasePlayer();
		paused = false;
		// Taken from the playlist's current index, which the callers move first.
		currentItem = playlist.getCurrentItem();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (currentItem.isAsset()) {
				// The asset path joins the playlist's folder and the item's relative URI with "/";
				// for example, folder "a" and URI "b.mp3" give "a/b.mp3".
				AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + currentItem.getUri());
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			} else {
				player.setDataSource(currentItem.getUri());
			}
		} catch (IOException e) {
			stop();
			sendError(getString(R.string.unable_to_play, currentItem.getUri()));
			return;
		}
		// Preparing is set before TRACK_CHANGED goes out, so its receivers see the new state;
		// Playing follows in onPrepared.
		setState(PlayerState.Preparing);
		Intent intent = broadcast("TRACK_CHANGED");
		intent.putExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex());
		sendBroadcast(intent);
		sendNowPlayingText();
		// Called last; preparation runs in the background and ends in onPrepared or onError.
		player.prepareAsync();
	}

	private boolean isPrepared() {
		// Preparing and Stopped are left out because the player then either does not exist or is
		// not ready to report a position or length.
		return (state == PlayerState.Playing) || (state == PlayerState.Paused);
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void setState(PlayerState state) {
		this.state = state;
		// The playlist learns of each state change before the broadcast goes out.
		refreshPlaylist();
		Intent intent = broadcast("STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", state.name());
		// This service always sends 0 as PLAYER_TYPE.
		intent.putExtra(EXTRA + "PLAYER_TYPE", 0);
		sendBroadcast(intent);
	}

	private void sendNowPlayingText() {
		Intent intent = broadcast("NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText());
		sendBroadcast(intent);
	}

	private void sendError(String message) {
		Intent intent = broadcast("ERROR");
		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}

	private static Intent broadcast(String name) {
		Intent intent = new Intent(BROADCAST + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
}
