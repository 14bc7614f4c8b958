/*
 * Unit-tests Playlist without an Android runtime: moving at both ends under each repeat mode,
 * visiting every track once in shuffle order, and round-tripping through JSON. Each playlist comes
 * from one helper, whose items have uris t0, t1, … and titles T0, T1, … .
 */
package com.obtetix.do3aa.khatm.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.TreeSet;

public class PlaylistTest {

	/**
	 * Every playlist has folder "F" and owner "Owner", so playlists made here match one another
	 * apart from order and index.
	 */
	private static Playlist playlist(RepeatMode repeat, PlaylistMode mode, int size) {
		Playlist playlist = new Playlist("F", "Owner", PlayMode.AUTOMATIC, mode, repeat);
		for (int i = 0; i < size; i++) {
			playlist.add(new AudioItem("t" + i, "T" + i, null, null, null, null, AudioItemKind.ASSET));
		}
		return playlist;
	}

	@Test
	public void nextAndPreviousAtTheEndsFollowTheRepeatMode() {
		Playlist off = playlist(RepeatMode.OFF, PlaylistMode.SEQUENTIAL, 3);
		// A new playlist starts before its first track, so next moves to index 0.
		assertTrue(off.next(AdvanceReason.MANUAL));
		assertEquals(0, off.getCurrentIndex());
		assertFalse(off.previous());
		off.setCurrentIndex(2);
		// With repeat off, the end of the last track leaves the index at 2 and returns false.
		assertFalse(off.next(AdvanceReason.TRACK_ENDED));
		assertEquals(2, off.getCurrentIndex());

		Playlist one = playlist(RepeatMode.ONE_TRACK, PlaylistMode.SEQUENTIAL, 3);
		one.setCurrentIndex(1);
		// ONE_TRACK holds the index when a track ends, yet a manual next still moves on, from 1 to
		// 2.
		assertTrue(one.next(AdvanceReason.TRACK_ENDED));
		assertEquals(1, one.getCurrentIndex());
		assertTrue(one.next(AdvanceReason.MANUAL));
		assertEquals(2, one.getCurrentIndex());

		Playlist all = playlist(RepeatMode.ALL_TRACKS, PlaylistMode.SEQUENTIAL, 3);
		all.setCurrentIndex(2);
		// ALL_TRACKS wraps both ways: forward from 2 to 0 and back from 0 to 2.
		assertTrue(all.next(AdvanceReason.TRACK_ENDED));
		assertEquals(0, all.getCurrentIndex());
		assertTrue(all.previous());
		assertEquals(2, all.getCurrentIndex());

		// An empty playlist cannot advance even when it repeats.
		assertFalse(playlist(RepeatMode.ALL_TRACKS, PlaylistMode.SEQUENTIAL, 0).next(AdvanceReason.MANUAL));
	}

	@Test
	public void shufflePlaysEveryTrackOnceInItsOrder() {
		Playlist shuffled = playlist(RepeatMode.OFF, PlaylistMode.SHUFFLE, 20);
		Playlist sequential = playlist(RepeatMode.OFF, PlaylistMode.SEQUENTIAL, 20);
		shuffled.shuffle();
		// Two random orders of 20 tracks being the same is about one chance in 20!, so this check
		// does not flake in practice.
		assertFalse(shuffled.hasSameOrder(sequential));
		TreeSet<Integer> played = new TreeSet<>();
		while (shuffled.next(AdvanceReason.TRACK_ENDED)) {
			assertTrue(played.add(shuffled.getCurrentIndex()));
		}
		assertEquals(20, played.size());
		// Twenty distinct indexes with the largest 19 means every index from 0 to 19 was played
		// exactly once.
		assertEquals(19, (int) played.last());
	}

	@Test
	public void matchesTheSameScreensListAndSurvivesJson() throws Exception {
		Playlist playlist = playlist(RepeatMode.ALL_TRACKS, PlaylistMode.SHUFFLE, 3);
		playlist.shuffle();
		playlist.setCurrentIndex(1);
		Playlist copy = Playlist.fromJson(playlist.toJson());
		assertTrue(copy.matches(playlist));
		// The copy matches the original but isSame is false, so isSame asks for more than matching
		// lists.
		assertFalse(copy.isSame(playlist));
		assertTrue(copy.hasSameOrder(playlist));
		assertTrue(AudioItem.same(playlist.getCurrentItem(), copy.getCurrentItem()));
		assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
		// A different first constructor argument, "G" for "F", is enough to stop matches.
		assertFalse(new Playlist("G", "Owner", PlayMode.AUTOMATIC, PlaylistMode.SHUFFLE, RepeatMode.OFF)
				.matches(playlist));
	}
}
