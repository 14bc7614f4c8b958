/*
 * Keeps a screen's list of AudioItem tracks with a parallel order list, the current index, and the
 * play, playlist and repeat modes. next and previous move through positions. In SHUFFLE mode
 * positionOf and indexAt map those positions to list indices through order; otherwise they map one
 * to one. add appends each new index to order. toJson and fromJson save and restore everything
 * except the player state. isExpandable and refreshCache share a static, synchronized cache of
 * resource lookups.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

// ----------------------------------------------------------------------
// Playlist
// ----------------------------------------------------------------------

/**
 * The tracks of one screen, its current track and its modes. Indices are list positions; in
 * SHUFFLE mode next and previous follow the shuffled order instead of the list order.
 */
public class Playlist {

	// ------------------------------------------------------------------
	// Member variables
	// ------------------------------------------------------------------

	/**
	 * isExpandable answers by the owner's class name, kept until refreshCache.
	 */
	private static final Map<String, Boolean> expandableCache = new HashMap<String, Boolean>();

	/**
	 * Tracks in list order; indices everywhere in this class are positions in this list.
	 */
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * A permutation of the item indices: the order of play in SHUFFLE mode.
	 */
	private final List<Integer> order = new ArrayList<Integer>();
	private final String folder;
	private final String ownerClass;
	private final PlayMode playMode;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	private PlayerState playerState = PlayerState.Stopped;
	/**
	 * -1 means no current track. setCurrentIndex can also store any other out-of-range value,
	 * which reads the same way.
	 */
	private int currentIndex = -1;

	// ------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------

	/**
	 * Constructor.
	 * 
	 * @param folder the assets folder of the asset tracks
	 * @param ownerClass the name of the activity class that shows the playlist
	 */
	public Playlist(String folder, String ownerClass, PlayMode playMode, PlaylistMode playlistMode,
			RepeatMode repeatMode) {
		this.folder = folder;
		this.ownerClass = ownerClass;
		this.playMode = playMode;
		this.playlistMode = playlistMode;
		this.repeatMode = repeatMode;
	}

	// ------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------

	/**
	 * True when the context's class has its track arrays (CLASSNAME_track_files and the others),
	 * from which Audio56332_PlaylistManager expands the playlist.
	 */
	public static boolean isExpandable(Context context) {
		// Keyed by simple class name, so two activities with the same simple name in different
		// packages share one answer.
		String owner = context.getClass().getSimpleName();
		synchronized (expandableCache) {
			Boolean expandable = expandableCache.get(owner);
			if (expandable == null) {
				// getIdentifier returns 0 when no such array exists. False is cached too, so a
				// later change needs refreshCache.
				expandable = context.getResources().getIdentifier(owner + "_track_files", "array",
						context.getPackageName()) != 0;
				expandableCache.put(owner, expandable);
			}
			return expandable;
		}
	}

	/**
	 * Forgets the answers that isExpandable keeps, so the next call reads the resources again.
	 */
	public static void refreshCache() {
		synchronized (expandableCache) {
			expandableCache.clear();
		}
	}

	public void add(AudioItem item) {
		items.add(item);
		// The new index goes at the end of order, so after a shuffle a newly added track plays
		// last until the next shuffle.
		order.add(items.size() - 1);
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return (index >= 0) && (index < items.size());
	}

	/**
	 * Returns null for an index out of range.
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getItemUri(int index) {
		AudioItem item = getItem(index);
		return (item != null) ? item.getUri() : null;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		// There is no range check here. An invalid value makes getCurrentItem return null and
		// makes next start at the first track.
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		// -1 is never current, even when currentIndex is -1.
		return (index != -1) && (index == currentIndex);
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * Index of the first item that is AudioItem.same as the given one, or -1.
	 */
	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.same(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Index of the first item with this URI, or -1.
	 */
	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// A null URI matches nothing and gives -1.
			if ((uri != null) && uri.equals(items.get(i).getUri())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True when the other playlist is the same list of the same screen: same folder and owner.
	 */
	public boolean matches(Playlist other) {
		// Compares only folder and owner, not items or order; isSame and hasSameOrder answer those
		// other questions.
		return (other != null) && Objects.equals(folder, other.folder) && Objects.equals(ownerClass, other.ownerClass);
	}

	/**
	 * True only for this very object.
	 */
	public boolean isSame(Object other) {
		return this == other;
	}

	public boolean hasSameOrder(Playlist other) {
		return (other != null) && order.equals(other.order);
	}

	/**
	 * Makes a new random order of play.
	 */
	public void shuffle() {
		// currentIndex stays, so the current track keeps playing and next continues from that
		// track's new position in the shuffled order.
		Collections.shuffle(order);
	}

	/**
	 * Moves to the next track in the order of play. At a track's end ONE_TRACK stays on it; past
	 * the last track only ALL_TRACKS wraps to the first. With no current track the first is taken.
	 * 
	 * @return false when there is no next track, the current one left as it is
	 */
	public boolean next(AdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		if (!isValidIndex(currentIndex)) {
			currentIndex = indexAt(0);
			return true;
		}
		if ((reason == AdvanceReason.TRACK_ENDED) && (repeatMode == RepeatMode.ONE_TRACK)) {
			return true;
		}
		// Example in SHUFFLE with order [2, 0, 1]: index 0 is at position 1, so next moves to
		// position 2, which is index 1. From index 1 the position would be 3, which wraps to
		// position 0 (index 2), but only under ALL_TRACKS.
		int position = positionOf(currentIndex) + 1;
		if (position >= items.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = indexAt(position);
		return true;
	}

	/**
	 * Moves to the previous track in the order of play; before the first only ALL_TRACKS wraps
	 * to the last.
	 * 
	 * @return false when there is no previous track
	 */
	public boolean previous() {
		if (items.isEmpty()) {
			return false;
		}
		// With no current track, position 0 is taken, so previous also selects the first track.
		int position = isValidIndex(currentIndex) ? positionOf(currentIndex) - 1 : 0;
		if (position < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			// Example with 3 tracks outside SHUFFLE: previous from index 0 gives position -1,
			// which wraps to index 2 under ALL_TRACKS.
			position = items.size() - 1;
		}
		currentIndex = indexAt(position);
		return true;
	}

	public String getFolder() {
		return folder;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	public void setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	/**
	 * playerState is not written, so a restored playlist starts as Stopped.
	 */
	String toJson() throws JSONException {
		JSONArray jsonItems = new JSONArray();
		for (AudioItem item : items) {
			jsonItems.put(item.toJson());
		}
		return new JSONObject().put("folder", folder).put("ownerClass", ownerClass).put("playMode", playMode.name())
				.put("playlistMode", playlistMode.name()).put("repeatMode", repeatMode.name())
				.put("currentIndex", currentIndex).put("order", new JSONArray(order)).put("items", jsonItems)
				.toString();
	}

	static Playlist fromJson(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		// A missing folder or ownerClass reads back as null. An unknown mode name makes valueOf
		// throw IllegalArgumentException, not JSONException.
		Playlist playlist = new Playlist(json.optString("folder", null), json.optString("ownerClass", null),
				PlayMode.valueOf(json.getString("playMode")), PlaylistMode.valueOf(json.getString("playlistMode")),
				RepeatMode.valueOf(json.getString("repeatMode")));
		JSONArray jsonItems = json.getJSONArray("items");
		JSONArray jsonOrder = json.getJSONArray("order");
		// Items and order are read at the same position, so both arrays must be equally long; the
		// values in order are taken as they are.
		if (jsonOrder.length() != jsonItems.length()) {
			throw new JSONException("order and items differ in length");
		}
		for (int i = 0; i < jsonItems.length(); i++) {
			playlist.items.add(AudioItem.fromJson(jsonItems.getJSONObject(i)));
			playlist.order.add(jsonOrder.getInt(i));
		}
		// currentIndex is restored as saved, with no range check.
		playlist.currentIndex = json.getInt("currentIndex");
		return playlist;
	}

	// ------------------------------------------------------------------
	// Private methods
	// ------------------------------------------------------------------

	private int positionOf(int index) {
		return (playlistMode == PlaylistMode.SHUFFLE) ? order.indexOf(index) : index;
	}

	private int indexAt(int position) {
		// The inverse of positionOf: it turns a position into a list index.
		return (playlistMode == PlaylistMode.SHUFFLE) ? order.get(position) : position;
	}

}
