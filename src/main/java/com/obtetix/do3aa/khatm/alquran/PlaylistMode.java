/*
 * Set through PlaylistBuilder.setPlaylistMode, where SEQUENTIAL is the default.
 */
package com.obtetix.do3aa.khatm.alquran;

/**
 * Order of play: the list order, or the playlist's shuffled order.
 */
public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
