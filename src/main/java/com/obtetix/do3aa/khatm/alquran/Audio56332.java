/*
 * Shows a fixed audio playlist as a list with transport controls and keeps it in step with a bound
 * playback service. onCreate either asks the playlist-manager service to load or expand a saved
 * playlist, with the result coming back through the playlist-manager receiver, or builds the
 * playlist in place from an asset folder. onStart binds the playback service and registers three
 * receivers; onStop undoes both and saves the playlist. Taps, context-menu picks and buttons
 * become intents or calls to the playback or cache service, while playback broadcasts update the
 * seek bar, time and title. Shuffle and repeat live in shared preferences and are copied onto each
 * new playlist.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio56332 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Asset folder for every playlist built here; it is also the fallback folder for asset track
	 * info when no playlist exists yet.
	 */
	private static final String AUDIO_FOLDER = "Audio56332/playlist_443106_437239_56332";
	/**
	 * File name passed to the playlist manager for every load, expand and save.
	 */
	private static final String PLAYLIST_FILENAME = "Audio56332_playlist.json";
	/**
	 * Preferences file holding the shuffle and repeat modes. The list position keys below go to
	 * getPreferences instead, which is the activity's own file.
	 */
	private static final String PREF_FILENAME = "com.obtetix.do3aa.khatm.alquran.AudioActivity";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";

	/**
	 * Keys for the instance-state bundle written in onSaveInstanceState and read back in onCreate
	 * and onRestoreInstanceState.
	 */
	private static final String STATE_LISTSTATE = "listState";
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_STATUS_TEXT = "StatusText";

	/**
	 * One day: 1000 ms × 60 × 60 × 24 = 86,400,000 ms. It is passed as the maximum age of a saved
	 * playlist on a normal load.
	 */
	private static final long DEFAULT_MAX_PLAYLIST_AGE = 1000 * 60 * 60 * 24;

	/**
	 * Group ids tell onContextItemSelected which action a menu item stands for. The item id
	 * carries the list position instead.
	 */
	private static final int CONTEXT_MENU_GROUP_USE_AS_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_USE_AS_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_GROUP_USE_AS_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_GROUP_CACHE = 12;
	private static final int CONTEXT_MENU_GROUP_PIN = 13;
	private static final int CONTEXT_MENU_GROUP_PLAY = 14;
	private static final int CONTEXT_MENU_GROUP_RESTART = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_TOGGLE_CACHED = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE = 19;

	/**
	 * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_PROGRESS = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	private static ColorSetProvider colorSetProvider = new ColorSetProvider();

	private static boolean playbackEnabled = true;

	private Audio56332$AudioServiceReceiver audioServiceReceiver;
	private Audio56332$SetRingtoneReceiver setRingtoneReceiver;
	private Audio56332$PlaylistManagerReceiver playlistManagerReceiver;

	private StreamType streamType = StreamType.STREAM;

	private Toast toast = null;

	/**
	 * serviceBindRequested stops onStart from binding again while a bind is pending. onStop
	 * unbinds if either flag is set and then clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;

	/**
	 * Both connections are built with this activity, so they are tied to this instance's lifetime.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	private LoadTask loadTask;
	PlaylistTask playlistTask;

	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;

	boolean listReady = false;

	/**
	 * Created when the activity is constructed. onPrepareDialog uses it to post failure runnables
	 * instead of acting inside the dialog callback.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * True when the playlist-manager service loads, expands and saves the playlist. When false,
	 * onCreate builds the playlist directly. The value survives rotation through the bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * When true, the next updateListAdapter call may auto-start track 0, and it then clears the
	 * flag.
	 */
	boolean firstListLoad;

	private ImageView backgroundImage;
	private View trackInfoView;

	/**
	 * Playlist shown in the list. Receivers replace it after a load or expand.
	 */
	Playlist playlist;
	/**
	 * Null until the player connection delivers the service, and cleared again in onDestroy.
	 */
	AudioService audioService;
	/**
	 * Item whose info the progress dialog is fetching. It survives rotation so the fetch can be
	 * restarted.
	 */
	AudioItem pendingInfoItem;
	/**
	 * Running info task. onDestroy cancels it.
	 */
	TrackInfoTask pendingTask;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView currentTimeView;
	private TextView totalTimeView;
	RepeatingTimer timeBlinkTimer;
	SeekBar seekBar;

	/**
	 * Last text passed to setTrackTitle, even when no view was found. It is saved across rotation,
	 * and the receivers compare it with the no-track string.
	 */
	String statusText;

	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * then applies it.
	 */
	private boolean refreshSpinnerPending;
	private MenuItem refreshMenuItem;

	/**
	 * Track-info values read by onPrepareDialog to fill the dialog, and written to the bundle so
	 * the dialog can be rebuilt after rotation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	private TextView trackTitleView;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then dropped.
	 */
	private Parcelable listState;
	/**
	 * -1 until onCreate fills it from AppHelper.getIndex. It is then passed to AppHelper for the
	 * action bar and the fallback share title.
	 */
	int lastOrientation = -1;
	private int lastRotation = -1;
	/**
	 * Added to every list position to turn it into a playlist index, in menus and clicks alike.
	 */
	private int positionOffset;

	boolean bound;

	/**
	 * When null, cache actions fall back to starting the cache service with an intent.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Constructor.
	 */
	public Audio56332() {
		// Built in the constructor, so the timer exists before any lifecycle callback can start or
		// stop the blink.
		timeBlinkTimer = new RepeatingTimer(new TimeBlinkRunnable(this));
	}

	/**
	 * Builds the share text for one item. A title is followed by the non-empty fields among
	 * artist, album and year, comma-joined in parentheses; the URI follows when the item has a
	 * stream title. Without a title, only the URI is used. For example, title T, artist R, no
	 * album and year Y gives "T (R, Y)". Even a null item yields the formatted listening_to
	 * string, with an empty argument.
	 */
	private String buildTrackLabel(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			nowPlayingText = item.getTitle();
			if ((nowPlayingText == null) || (nowPlayingText.length() <= 0)) {
				// No title, fall back to the item's URI
				String nowPlayingUri = item.getUri();
				if ((nowPlayingUri == null) || (nowPlayingUri.length() <= 0)) {
					nowPlayingText = "";
				} else {
					nowPlayingText = item.getUri();
				}
			} else {
				// Got a title, use it and add the artist, album and year
				// in parentheses, if available
				String nowPlayingArtist = item.getArtist();
				String nowPlayingAlbum = item.getAlbum();
				String nowPlayingYear = item.getYear();
				boolean haveArtist = (nowPlayingArtist != null) && (nowPlayingArtist.length() > 0);
				boolean haveAlbum = (nowPlayingAlbum != null) && (nowPlayingAlbum.length() > 0);
				boolean haveYear = (nowPlayingYear != null) && (nowPlayingYear.length() > 0);
				if (haveArtist || haveAlbum || haveYear) {
					nowPlayingText += " (";
					if (haveArtist) {
						nowPlayingText += nowPlayingArtist;
						if (haveAlbum) {
							nowPlayingText += ", " + nowPlayingAlbum;
						}
						if (haveYear) {
							nowPlayingText += ", " + nowPlayingYear;
						}
					} else if (haveAlbum) {
						nowPlayingText += nowPlayingAlbum;
						if (haveYear) {
							nowPlayingText += ", " + nowPlayingYear;
						}
					} else if (haveYear) {
						nowPlayingText += nowPlayingYear;
					}
					nowPlayingText += ")";
				}
				if (item.hasStreamTitle()) {
					// Add the item's URI as well
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * The checks run in this order: external storage mounted, playlist present, valid index, not a
	 * live stream, and, for a ringtone, a telephony-capable device. Each failed check shows its
	 * own toast. type must be one of the three RingtoneManager types, or getRingtoneTypeName
	 * throws.
	 */
	private void setAsSound(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getKind().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isCellularDevice() && type == RingtoneManager.TYPE_RINGTONE) {
						// A device without telephony can't take a ringtone
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The actual work runs in SetRingtoneService. The item, its folder and the
						// type travel as extras, and the outcome comes back as a broadcast to
						// SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.obtetix.do3aa.khatm.alquran.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.obtetix.do3aa.khatm.alquran.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.obtetix.do3aa.khatm.alquran.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param maxPlaylistAge
	 *            maximum age of the saved playlist, in milliseconds
	 */
	private void loadPlaylist(long maxPlaylistAge) {
		// The answer arrives asynchronously as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the
		// playlist-manager receiver. onCreate passes 0 while track info is involved and one day
		// otherwise.
		Intent intent = new Intent("com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.action.LOAD", null, this,
				Audio56332_PlaylistManager.class);
		intent.putExtra("com.obtetix.do3aa.khatm.alquran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.obtetix.do3aa.khatm.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
		startService(intent);
	}

	/**
	 * Creates the adapter once and afterwards only swaps its playlist, so list views are reused.
	 * It then restores the saved scroll position, which defaults to (0, 0), the top of the list.
	 * Does nothing when list is null.
	 */
	void updateListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// If we have a saved list position, restore it
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(PREF_LIST_INDEX, 0);
				int listTop = prefs.getInt(PREF_LIST_TOP, 0);
				// Uses getListView() rather than the list argument. Index and top come from
				// savePlaybackPosition.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// On the first load, start playback if the service asks for it
			if (firstListLoad && (playlist != null) && (audioService != null)) {
				// Auto-start plays track 0 when the service always auto-starts, or when it
				// auto-starts only while idle and is not already on this playlist.
				boolean playingService = playlist.matches(audioService.getPlaylist());
				if (audioService.isAutoStart() || (audioService.isAutoStartWhenIdle() && !playingService)) {
					playTrack(0);
				}
				firstListLoad = false;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before super, because super may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play sends the playlist's current index, or 0 without a playlist. Prev and next go through
	 * the service only while it plays this playlist; otherwise they move the local current index
	 * and redraw. The shuffle box toggles the mode, and the repeat box cycles OFF, ONE_TRACK,
	 * ALL_TRACKS, then back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			Intent intent = null;
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The playlist is handed over first, so the TRACK_INDEX extra refers to the
					// same list the service now holds.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					// isPlayingPlaylist returned true, so audioService is non-null here.
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * An item id of -1 is not one of this menu's items and goes to super. Stop and pause act only
	 * when the chosen row is the service's current track on this playlist. Download and cache
	 * differ only in autoplay, true versus false, and both skip live streams and non-cacheable
	 * items. A bound cache service is called directly; otherwise an intent starts it.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			// The item id holds the list position; offset it into the playlist
			index += positionOffset;
			handled = true;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_GROUP_PLAY: {
				playTrack(index);
				break;
			}
			case CONTEXT_MENU_GROUP_STOP: {
				if ((audioService != null) && (playlist != null)) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						// Clearing the paused flag before stop or pause leaves the service's
						// paused state decided by the action sent next.
						audioService.setPaused(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent); // stop the service
					}
				}
				break;
			}
			case CONTEXT_MENU_GROUP_PAUSE: {
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setPaused(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent); // pause the service
					}
				}
				break;
			}
			case CONTEXT_MENU_GROUP_RESTART: {
				playTrack(index);
				break;
			}
			case CONTEXT_MENU_GROUP_USE_AS_RINGTONE: {
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case CONTEXT_MENU_GROUP_USE_AS_NOTIFICATION_SOUND: {
				if (notificationSoundEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case CONTEXT_MENU_GROUP_USE_AS_ALARM_SOUND: {
				if (alarmSoundEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case CONTEXT_MENU_GROUP_DOWNLOAD: {
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(index);
					if ((currentItem != null) && currentItem.isCacheable() && !currentItem.getKind().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(currentItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.obtetix.do3aa.khatm.alquran.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI", currentItem.getUri());
							intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			}
			case CONTEXT_MENU_GROUP_CACHE: {
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(index);
					if ((currentItem != null) && currentItem.isCacheable() && !currentItem.getKind().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(currentItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.obtetix.do3aa.khatm.alquran.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI", currentItem.getUri());
							intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			}
			case CONTEXT_MENU_GROUP_PIN: {
				// Pinning needs the bound cache service and has no intent fallback.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem currentItem = playlist.getItem(index);
					if (currentItem != null) {
						audioCacheService.togglePin(currentItem.getUri());
					}
				}
				break;
			}
			case CONTEXT_MENU_GROUP_DELETE: {
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(index);
					if (currentItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(currentItem.getUri());
						} else {
							Intent intent = new Intent("com.obtetix.do3aa.khatm.alquran.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.FROM_URI", currentItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			}
			case CONTEXT_MENU_GROUP_TOGGLE_CACHED: {
				if ((audioService != null) && (playlist != null)) {
					boolean saveList = false;
					// For the service's current track, playback is rewound to 0 before the cache
					// mode changes. Either way, cache mode 0 is set only when a cache service is
					// bound. saveList only decides whether the list is redrawn.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setPaused(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setCacheMode(playlist.getItemUri(index), 0);
						}
						saveList = true;
					} else if (audioCacheService != null) {
						audioCacheService.setCacheMode(playlist.getItemUri(index), 0);
						saveList = true;
					}
					if (saveList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case CONTEXT_MENU_GROUP_TRACK_INFO: {
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(index);
					if (currentItem != null) {
						// The item is stored before showDialog, because onPrepareDialog reads
						// pendingInfoItem to pick and start the fetch task.
						pendingInfoItem = currentItem;
						showDialog(DIALOG_TRACK_INFO_PROGRESS);
					}
				}
				break;
			}
			case CONTEXT_MENU_GROUP_SHARE: {
				Intent shareIntent = null;
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String trackLabel = buildTrackLabel(audioItem);
							// buildTrackLabel returns the formatted listening_to string, so this
							// fallback applies only if that string formats to empty.
							if (trackLabel.length() == 0) {
								trackLabel = getString(R.string.listening_to,
										AppHelper.getTitle(this, lastOrientation));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackLabel);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			}
			default: {
				handled = super.onContextItemSelected(item);
				break;
			}
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the controls, the action bar and the background, then gets the playlist by one of
	 * three paths: load or expand through the manager, build in place, or wait for a manager that
	 * is already busy. Track-info and refresh state come back from the bundle after rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// The inflated layout keeps its own id.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// Short forms are expanded by doubling each digit, so "#abc" becomes
						// "#aabbcc". This 7-character value passes through unchanged, and a parse
						// failure keeps the layout's color.
						String color = "#bebebe";
						int j;
						if (color.charAt(0) == '#') {
							// Expand the short #RGB / #RGBA forms by doubling each digit
							String sCol = "#";
							switch (color.length()) {
								case 4: // #RGB
								case 5: // #RGBA
									for (j = 1; j < color.length(); j++) {
										char c = color.charAt(j);
										sCol = sCol + c;
										sCol = sCol + c;
									}
									color = sCol;
									break;
							}
						}

						trackTitle.setTextColor(Color.parseColor(color));
					} catch (IllegalArgumentException e) {
						// Ignore, just keep the layout's color
					}
				}
			}
		}
		// The buttons are cached in fields, and updatePlayPauseButtons looks them up again only if
		// they are still null.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		// Filled only on the first create of this instance, since the field starts at -1.
		if (lastOrientation == -1) {
			lastOrientation = AppHelper.getIndex(this);
		}
		// ActionBar stuff
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			AppHelper.applyColorSet(actionBar, false,
					colorSetProvider.getColorSet(this, "list"));
			AppHelper.setupActionBar(this, actionBar, lastOrientation);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadResource(backgroundImage, getResources(), R.drawable.audio56332_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean haveTrackInfo = false;
		if (savedInstanceState != null) {
			// Returning from rotation, get saved info
			showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			pendingInfoItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
			// The track-info flag also counts an unfinished fetch, which makes onCreate reload the
			// playlist at once below.
			haveTrackInfo = (pendingInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			if (statusText != null) {
				// Puts the saved title back into the freshly inflated view.
				setTrackTitle(statusText);
			}
			refreshSpinnerPending = savedInstanceState
					.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
		}
		firstListLoad = false;
		// Load the playlist unless the playlist manager is already busy with it
		boolean loadingPlaylist = Audio56332_PlaylistManager.isLoading(this);
		if (!loadingPlaylist) {
			playlistExpandable = Playlist.isExpandable(this);
			if (playlistExpandable) {
				needRefreshAction = true; // show the refresh item
				// Reload at once while track info is being shown or fetched
				long maxAge = ((showingTrackInfo || haveTrackInfo) ? 0 : DEFAULT_MAX_PLAYLIST_AGE);
				loadPlaylist(maxAge);
			} else {
				// The in-place path builds the playlist synchronously and binds the list at once,
				// with no broadcast involved.
				playlist = new PlaylistBuilder(this)
						.setFolder(AUDIO_FOLDER).setContext(this)
						.setPlayMode(PlayMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
				updateListAdapter(list);
			}
		} else {
			if (savedInstanceState == null) {
				// After rotation the flags come from the bundle, and they are recomputed only on a
				// fresh start.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this);
			}
			// If the manager is still working, re-show the refresh spinner
			if (Audio56332_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		StartupTasks.run(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Rotation is recorded once per create.
			lastRotation = display.getRotation();
		}
	}

	/**
	 * The menu is built only for a row with a valid playlist index. Every item gets the raw list
	 * position as its id, and onContextItemSelected adds the offset again. The ringtone entry
	 * appears only on a telephony-capable device, matching setAsSound's check.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + positionOffset;
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem currentItem = playlist.getItem(index);
			if (currentItem != null) {
				menu.setHeaderTitle(currentItem.getTitle());
				menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				boolean showRingtone = isCellularDevice();
				if (showRingtone) {
					menu.add(CONTEXT_MENU_GROUP_USE_AS_RINGTONE, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationSoundEnabled) {
				menu.add(CONTEXT_MENU_GROUP_USE_AS_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(CONTEXT_MENU_GROUP_USE_AS_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once per id and reused, and onPrepareDialog refills them before
	 * each show. trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
	 * children.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS: {
			dialog = DialogFactory.create(this);
			break;
		}
		case DIALOG_TRACK_INFO: {
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this)).create();
			break;
		}
		case DIALOG_TRACK_INFO_PROGRESS: {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the progress dialog goes to a listener that gets this activity.
			progress.setOnCancelListener(new TrackInfoProgressCancelListener(this));
			dialog = progress;
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	/**
	 * The share provider is given an intent built now, so it describes the track at the time the
	 * menu is created. The refresh item stays only when needRefreshAction is set, and a spinner
	 * requested earlier is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The cast assumes the share item's action provider is a ShareActionProvider.
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinnerPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A running info task is cancelled and the background drawables are released, so the destroyed
	 * activity keeps no images alive.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + positionOffset;
		// Negative indices are skipped; any other index goes to playTrack.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent); // stop the service
			}
			handled = true;
			break;
		}
		case R.id.goto_current_track: {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		}
		// The repeat items count as handled only when a playlist exists; otherwise they fall
		// through to AppHelper and super.
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}
		case R.id.refresh: {
			// Save the list position before reloading
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		}
		case R.id.share: {
			startActivity(buildShareIntent());
			handled = true;
			break;
		}
		}
		// Items not handled here go first to AppHelper's shared handler, and then to super.
		if (!handled) {
			handled = AppHelper.handleMenuItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Remember the list position
		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each optional field is shown with its text when non-empty; otherwise its heading,
		// divider line and text are all hidden. The title falls back to a fixed no-title string
		// instead.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scroller = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroller != null) {
							// The scroll is restored in a posted runnable, after the dialog has
							// laid out its text.
							scroller.post(new ScrollRestoreRunnable(this, scroller));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_TRACK_INFO_PROGRESS) {
			// The task depends on the item: live streams are read from their URI, asset tracks
			// from a descriptor opened at folder/uri, and other tracks from the URI as a file. For
			// example, folder "f" and URI "a.mp3" open "f/a.mp3", and a null or empty folder uses
			// the URI alone.
			final AudioItem info = pendingInfoItem;
			if (info != null) {
				if (info.getKind().isLiveStream()) {
					StreamInfoListener onLoad = new StreamInfoListener(this, info);
					StreamInfoTask task = new StreamInfoTask(
							onLoad);
					pendingTask = task;
					String url = info.getUri();
					task.execute(url);
				} else {
					TrackInfoListener onLoad = new TrackInfoListener(this, info);
					if (info.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(
								onLoad);
						pendingTask = task;
						try {
							String relativeUrl = info.getUri();
							// Asset tracks live under the playlist's folder (a fetch restored by a
							// rotation comes before the playlist is loaded again)
							String folder = (playlist != null) ? playlist.getFolder() : AUDIO_FOLDER;
							String fullPath = null;
							if (folder == null || "".equals(folder)) {
								fullPath = relativeUrl;
							} else {
								fullPath = folder + "/" + relativeUrl;
							}
							AssetFileDescriptor fd = getAssets().openFd(fullPath);
							task.execute(fd);
						} catch (IOException e) {
							// Bail out if the asset file can't be opened
							e.printStackTrace();
							// Both fields are cleared so a later save does not carry the failed
							// item, and the failure runnable runs after this callback returns.
							pendingTask = null;
							pendingInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoFailedRunnable(this, info));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(onLoad);
						pendingTask = task;
						String url = info.getUri();
						task.execute(url);
					}
				}
			} else {
				// Don't have the item to show, so just bail
				if (uiHandler != null) {
					// Posted instead of run here, so the dialog's prepare callback finishes first.
					uiHandler.post(new NoTrackInfoRunnable(this));
				}
			}
		}
	}

	/**
	 * The checked mode items are set every time the menu is shown, from the preference values.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
		if (modeItem != null) {
			SubMenu subMenu = modeItem.getSubMenu();
			if (subMenu != null) {
				int modeID = (getPlaylistMode() == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem checkModeItem = subMenu.findItem(modeID);
				if (checkModeItem != null) {
					checkModeItem.setChecked(true);
				}
			}
		}
		modeItem = menu.findItem(R.id.repeat_mode);
		if (modeItem != null) {
			SubMenu subMenu = modeItem.getSubMenu();
			if (subMenu != null) {
				int modeID = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					modeID = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					modeID = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					modeID = R.id.repeat_mode_all;
					break;
				default:
					modeID = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkModeItem = subMenu.findItem(modeID);
				if (checkModeItem != null) {
					checkModeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only managed playlists are refreshed. EXPANDED triggers another expand, SAVED triggers a
		// load with the one-day age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio56332_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DEFAULT_MAX_PLAYLIST_AGE);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until onResume, which applies it after the list has its adapter.
		listState = state.getParcelable(STATE_LISTSTATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared so a later resume does not jump back to an old position.
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The scroll offset is read from the live view only while the info dialog shows; otherwise
		// the key is absent and onCreate reads 0.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LISTSTATE, listState);
		if (pendingInfoItem != null) {
			outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingInfoItem);
		}
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, refreshSpinnerPending);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}

	/**
	 * The playback service is bound at most once per start. Each receiver is registered only when
	 * its field is null, and onStop unregisters it and clears the field. updateSeekBar runs last,
	 * but the bar stays disabled until the service connection delivers audioService.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		AppHelper.refreshActionBar(actionBar, lastOrientation);
		// Set the stream type based on the preference
		streamType = PodcastPreferences.getStreamType(this);
		if ((!serviceBound) && (!serviceBindRequested)) {
			serviceBindRequested = true;
			// Bind to the service that plays the audio
			Intent intent = new Intent("com.obtetix.do3aa.khatm.alquran.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.PLAYER_TYPE", 0);
			// The service is created on bind if needed, with the same player type 0 that play
			// intents send.
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.obtetix.do3aa.khatm.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.obtetix.do3aa.khatm.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.obtetix.do3aa.khatm.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.obtetix.do3aa.khatm.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.obtetix.do3aa.khatm.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio56332$AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, filter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.obtetix.do3aa.khatm.alquran.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.obtetix.do3aa.khatm.alquran.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio56332$SetRingtoneReceiver(this);
			registerReceiver(setRingtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio56332$PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, filter);
		}
		updateSeekBar();
	}

	/**
	 * A managed playlist is saved unless the manager is already saving. The load task is
	 * cancelled, the service is unbound and every receiver is unregistered, so no broadcast
	 * reaches a stopped activity. The cached title and seek bar views are dropped, so the next use
	 * looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio56332_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound || serviceBindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves
	}

	/**
	 * index points into both the playlist and the adapter, so the two must hold the same items in the
	 * same order. If the service is not bound yet, the play intent is also used to bind it.
	 */
	private void playTrack(int index) {
		// The current index is set before the play intent is sent, so the playlist handed to the
		// service already points at the chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setPaused(false); // in case we're paused
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.obtetix.do3aa.khatm.alquran.extra.TRACK_INDEX", index);
				startService(intent);
				// Cleared so updateSeekBar looks the view up again and refreshes the title from
				// the service.
				trackTitleView = null;
				if (!serviceBound) {
					serviceBindRequested = true;
					// The play intent is reused to bind when no connection is up yet; otherwise
					// the seek bar is refreshed at once.
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE: {
			name = getString(R.string.ringtone);
			break;
		}
		case RingtoneManager.TYPE_NOTIFICATION: {
			name = getString(R.string.notification_sound);
			break;
		}
		case RingtoneManager.TYPE_ALARM: {
			name = getString(R.string.alarm_sound);
			break;
		}
		default: {
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		}
		return name;
	}

	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	final void setTrackTitle(String title) {
		// Stored before the view lookup, so the text survives rotation even when no title view
		// exists.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a playlist template from the asset folder and the current modes, parks it in the
	 * manager's static slot, and sends the resource ids of the four track arrays.
	 * SAVE_AFTER_EXPANDING asks the manager to save the result as well. The reply comes as
	 * PLAYLIST_EXPANDED or ERROR, and both hide the spinner started here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio56332_PlaylistManager.class);
		Playlist plist = new PlaylistBuilder(this).setFolder(AUDIO_FOLDER).setPlayMode(PlayMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName()).build();
		if (plist != null) {
			Audio56332_PlaylistManager.setPlaylist(plist);
			intent.putExtra("com.obtetix.do3aa.khatm.alquran.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio56332_track_files);
			intent.putExtra("com.obtetix.do3aa.khatm.alquran.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio56332_track_titles);
			intent.putExtra("com.obtetix.do3aa.khatm.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio56332_track_descriptions);
			intent.putExtra("com.obtetix.do3aa.khatm.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio56332_track_types);
			intent.putExtra("com.obtetix.do3aa.khatm.alquran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.obtetix.do3aa.khatm.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// When no template could be built, the list is rebound to the current playlist.
			updateListAdapter(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
		if (prefs != null) {
			// valueOf throws if the stored string is not the name of a RepeatMode constant. A
			// missing key gives OFF.
			repeatMode = RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE,
					RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
		if (prefs != null) {
			// valueOf throws if the stored string is not the name of a PlaylistMode constant. A
			// missing key gives SEQUENTIAL.
			playlistMode = PlaylistMode.valueOf(prefs.getString(
					PREF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	private void savePlaybackPosition() {
		// For example, if the first visible row is 12 and its top is 30 px above the list edge,
		// (12, -30) is stored and setSelectionFromTop(12, -30) later restores the same view. An
		// empty list stores a top of 0.
		int firstVisibleIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int firstVisibleTop = (topView == null ? 0 : topView.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(PREF_LIST_INDEX, firstVisibleIndex);
				editor.putInt(PREF_LIST_TOP, firstVisibleTop);
				if (playlist != null) {
					editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are on disk before onPause returns.
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		boolean res = false;
		if (audioService != null && playlist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			// Compares through Playlist.matches, the same test the receivers use.
			res = playlist.matches(currentPlaylist);
		}
		return res;
	}

	private boolean isCellularDevice() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony manager counts as a telephony device, so the ringtone option stays
		// offered.
		return (telephonyManager == null)
				|| (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Shuffles the activity's playlist, then sets the same mode on the service's playlist. That
	 * list is shuffled again only if its order differs from ours. The indicator and preferences
	 * are updated whether or not any playlist exists, and a toast shows only for a non-empty
	 * message.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist = ((audioService != null) ? audioService.getPlaylist()
				: null);
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				if ((playlist == null)
						|| !currentPlaylist.hasSameOrder(playlist)) {
					// Shuffle the service's playlist too unless it already follows ours
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL: {
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
			case SHUFFLE: {
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			}
			default: {
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
			}
		}
	}

	/**
	 * The mode goes to the service, then the playlist, then the indicator and preferences. Each
	 * step is skipped only when its target is missing.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatImage != null) {
			switch (repeatMode) {
			case OFF: {
				repeatImage.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
			case ONE_TRACK: {
				repeatImage.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			}
			case ALL_TRACKS: {
				repeatImage.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			}
			default: {
				repeatImage.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
			}
		}
	}

	/**
	 * One Toast is reused, so rapid toggles replace its text instead of queueing several toasts.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinnerPending = false;
		} else {
			// Remember it until the menu item is created
			refreshSpinnerPending = true;
		}
	}

	/**
	 * While the service has a player, the text comes from its now-playing text, unless that is the
	 * no-track string, with the URI added for stream-titled items. Without a player, the
	 * playlist's current item is used. If neither gives text, the app title is used.
	 */
	private Intent buildShareIntent() {
		// Use the service's now-playing text, else the playlist's current item
		String trackLabel = "";
		if ((audioService != null) && audioService.hasPlayer()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if ((nowPlayingText != null) && (nowPlayingText.length() > 0)
					&& !nowPlayingText.equals(getString(R.string.no_track))) {
				trackLabel = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem nowPlayingItem = audioService.getCurrentItem();
			if ((nowPlayingItem != null) && nowPlayingItem.hasStreamTitle()) {
				// Add the item's URI as well
				if (trackLabel.length() > 0) {
					trackLabel += " ";
				}
				trackLabel += nowPlayingItem.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem currentItem = playlist.getCurrentItem();
			trackLabel = buildTrackLabel(currentItem);
		}
		// Nothing to describe, so fall back to the app's title
		if (trackLabel.length() == 0) {
			trackLabel = getString(R.string.listening_to,
					AppHelper.getTitle(this, lastOrientation));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackLabel);
		return shareIntent;
	}

	final void hideRefreshProgress() {
		// The menu item can be null before the menu is built; the pending flag is cleared either
		// way.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshSpinnerPending = false;
	}

	/**
	 * The seek bar is looked up anew on every call. It is enabled only while the service plays
	 * this playlist: its maximum is the track duration, a position or duration of -1 shows "0:00",
	 * and while playing, seekProgressRunnable is posted after 1000 ms. A new listener replaces the
	 * old one on every call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Only enable it while the service plays this playlist
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasPlayer()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormat.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormat.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekProgressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is placed in the manager's static slot before the intent, because the SAVE
	 * request itself carries only the file name. The PLAYLIST_SAVED reply changes nothing here.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.obtetix.do3aa.khatm.alquran.Audio56332.PlaylistManager.action.SAVE", null, this,
				Audio56332_PlaylistManager.class);
		intent.putExtra("com.obtetix.do3aa.khatm.alquran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio56332_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Built with the other field initializers, before the constructor body runs, so it exists for
	 * updateSeekBar's first post.
	 */
	Runnable seekProgressRunnable = new SeekProgressRunnable(this);

	void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only while playing and while the service holds this playlist, and
		// exactly one of the two buttons is visible.
		boolean showPause = (playing && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	final boolean isTrackCached(String uri) {
		// False when no cache service is bound or the URI is null or empty. Otherwise, it checks
		// whether a file exists at the path the cache service gives for the URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands a freshly loaded playlist to the service, carrying over the service's current track and state.
	 */
	final void syncWithService(Playlist newPlaylist) {
		// Both callers set the activity's playlist to newPlaylist first, so the comparison below
		// is against the new list. When the service's playlist differs but matches the new one,
		// the service's track is located in it: its current index is kept if that item is the
		// service's current item; otherwise the item is found by identity, then by URI, and -1
		// leaves the new list's index alone. A non-matching service playlist returns without
		// handing anything over.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.refreshCache();
				if (!servicePlaylist.isSame(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.same(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							trackIndex = newPlaylist.indexOf(serviceItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The player state is copied so the new list shows the same playing, paused or
				// stopped state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service holds no playlist at all, which hands the new list
			// over unchanged.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	final void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	final void resetSeekBar() {
		// Looks up the seek bar only if the field is null. The time text is reset even when no bar
		// exists.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Stops blinking the current time and leaves it visible.
	 */
	final void stopTimeBlink() {
		// Does nothing until currentTimeView has been looked up by setCurrentTimeText. The view is
		// left visible, in case the blink had hidden it.
		if (timeBlinkTimer != null && currentTimeView != null) {
			RepeatingTimer timer = timeBlinkTimer;
			timer.handler.removeCallbacks(timer.runnable);
			timer.running = false;
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts blinking the current time, as while paused.
	 */
	final void startTimeBlink() {
		if (timeBlinkTimer != null) {
			RepeatingTimer timer = timeBlinkTimer;
			// The running flag stops a second post from doubling the blink rate. The first tick
			// comes after one interval.
			if (!timer.running) {
				timer.handler.postDelayed(timer.runnable, timer.interval);
				timer.running = true;
			}
		}
	}

}
