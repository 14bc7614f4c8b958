/*
 * AudioService passes MANUAL to Playlist.next for the NEXT action and TRACK_ENDED from the
 * player's completion callback.
 */
package com.obtetix.do3aa.khatm.alquran;

/**
 * Why a playlist moves to its next track: a user's request or the end of the current track.
 */
public enum AdvanceReason {
	MANUAL, TRACK_ENDED
}
