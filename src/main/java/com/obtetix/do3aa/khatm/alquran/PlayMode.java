/*
 * The play modes a Playlist is built with; its JSON saves them by name.
 */
package com.obtetix.do3aa.khatm.alquran;

/**
 * How a playlist is played: AUTOMATIC goes on to the next track when one ends.
 */
public enum PlayMode {
	AUTOMATIC
}
