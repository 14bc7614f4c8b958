/*
 * Turns a millisecond count into m:ss or h:mm:ss text for the player's time labels.
 */
package com.obtetix.do3aa.khatm.alquran;

// ----------------------------------------------------------------------
// TimeFormat
// ----------------------------------------------------------------------

/**
 * Formats play times.
 */
public final class TimeFormat {

	private TimeFormat() {
	}

	/**
	 * 61000 gives "1:01", 3723000 gives "1:02:03"; a negative time gives "0:00".
	 * 
	 * @param millis the time in milliseconds
	 */
	public static String format(int millis) {
		// Integer division drops the leftover milliseconds: 61999 gives 61 seconds, shown as
		// "1:01".
		int seconds = Math.max(millis, 0) / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		seconds %= 60;
		// Without hours, minutes are not zero-padded: 59000 gives "0:59".
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}
}
