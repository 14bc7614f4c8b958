/*
 * OFF is PlaylistBuilder's default; the enum itself holds no behaviour.
 */
package com.obtetix.do3aa.khatm.alquran;

/**
 * What happens at a track's end: stop after the last track, repeat the track, or wrap to the first.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
