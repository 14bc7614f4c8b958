package com.obtetix.do3aa.khatm.alquran;

// ----------------------------------------------------------------------
// PlaylistTask
// ----------------------------------------------------------------------

/**
 * The type of Audio56332's playlistTask field. Nothing in the app creates one.
 */
public abstract class PlaylistTask {
}
