/*
 * LOADING, EXPANDING and SAVING each pair with one success constant and one failure constant.
 */
package com.obtetix.do3aa.khatm.alquran;

/**
 * Where Audio56332_PlaylistManager stands with its playlist, and the STATUS of its ERROR broadcast.
 */
public enum PlaylistStatus {
	NONE, LOADING, LOADED, NOT_LOADED, EXPANDING, EXPANDED, ERROR_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
