/*
 * Feeds a list view from a Playlist: every BaseAdapter callback reads size, items and the current
 * index straight from the playlist, so rows show what it holds when they are drawn. setPlaylist
 * swaps the source and asks the list to redraw. A null playlist counts as zero rows.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

// ----------------------------------------------------------------------
// PlaylistAdapter
// ----------------------------------------------------------------------

/**
 * Rows of a playlist: each track's title (its URI when it has none), the current track
 * highlighted.
 */
public class PlaylistAdapter extends BaseAdapter {

	// ------------------------------------------------------------------
	// Member variables
	// ------------------------------------------------------------------

	private static final int CURRENT_TRACK_COLOR = 0x8043A047;

	private final LayoutInflater inflater;
	/**
	 * Read on every callback; after construction it changes only through setPlaylist, which also
	 * tells the list to redraw.
	 */
	private Playlist playlist;

	// ------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------

	/**
	 * Constructor.
	 * 
	 * @param playlist the playlist to show, or null for none
	 */
	public PlaylistAdapter(Context context, Playlist playlist) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
	}

	// ------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Without this the list keeps the old row count and may ask for positions the new playlist
		// does not have.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row only while the playlist stays
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one. simple_list_item_1 is a single TextView,
		// which is why the cast holds.
		TextView row = (TextView) ((convertView != null) ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
		AudioItem item = playlist.getItem(position);
		String title = item.getTitle();
		// An empty title falls back as well: a title of "" shows the URI, just as null does.
		row.setText(((title != null) && (title.length() > 0)) ? title : item.getUri());
		// Colour and background are set on every call, because a recycled row may still carry the
		// highlight of the row it showed before.
		row.setTextColor(Color.WHITE);
		row.setBackgroundColor(playlist.isCurrentIndex(position) ? CURRENT_TRACK_COLOR : Color.TRANSPARENT);
		return row;
	}
}
