/*
 * Constants for the player state that AudioService and Playlist keep.
 */
package com.obtetix.do3aa.khatm.alquran;

/**
 * State of the AudioService player, sent by name in its STATE_CHANGED broadcasts.
 */
public enum PlayerState {
	Preparing, Playing, Paused, Stopped
}
