/*
 * An immutable description of one track, passed between the playlist, the player and the services.
 * It converts two ways: to and from JSON through toJson and fromJson, and to and from a Parcel.
 * Both forms carry the same seven fields and store the kind as its enum name. The kind decides how
 * AudioService opens the track, whether it may be cached and whether its title names a station.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

// ----------------------------------------------------------------------
// AudioItem
// ----------------------------------------------------------------------

/**
 * One track of a playlist. An asset track's URI is relative to the playlist's folder; any other
 * track's URI is a file path or a URL.
 */
public class AudioItem implements Parcelable {

	// ------------------------------------------------------------------
	// Member variables
	// ------------------------------------------------------------------

	private final String uri;
	private final String title;
	private final String description;
	private final String artist;
	private final String album;
	private final String year;
	private final AudioItemKind kind;

	/**
	 * Fields are read in the order writeToParcel writes them, and kind is rebuilt from its name,
	 * so valueOf throws on an unknown name.
	 */
	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// readString returns null where writeString wrote null, so null text survives the
			// round trip.
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), AudioItemKind.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	// ------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------

	/**
	 * Constructor. Any text may be null.
	 */
	public AudioItem(String uri, String title, String description, String artist, String album, String year,
			AudioItemKind kind) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.kind = kind;
	}

	// ------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------

	/**
	 * True when both are null, or both have the same URI and title.
	 */
	public static boolean same(AudioItem a, AudioItem b) {
		// When exactly one of the two is null, the result is false.
		if (a == null || b == null) {
			return a == b;
		}
		// Description, artist, album, year and kind are ignored, so a copy of a track with tags
		// added still counts as the same track.
		return Objects.equals(a.uri, b.uri) && Objects.equals(a.title, b.title);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public AudioItemKind getKind() {
		return kind;
	}

	public boolean isAsset() {
		return kind == AudioItemKind.ASSET;
	}

	/**
	 * Only a remote file can be downloaded into the audio cache.
	 */
	public boolean isCacheable() {
		return kind == AudioItemKind.URL;
	}

	/**
	 * A live stream's title names the station, so its URI is shown beside it.
	 */
	public boolean hasStreamTitle() {
		// Example: a LIVE_STREAM with an empty title gives false.
		return kind.isLiveStream() && (title != null) && (title.length() > 0);
	}

	JSONObject toJson() throws JSONException {
		// JSONObject.put with a null value removes the key instead of storing null, so null text
		// fields are absent from the JSON.
		return new JSONObject().put("uri", uri).put("title", title).put("description", description)
				.put("artist", artist).put("album", album).put("year", year).put("kind", kind.name());
	}

	static AudioItem fromJson(JSONObject json) throws JSONException {
		// uri and kind are required, and getString throws JSONException when either is missing;
		// absent text fields come back null through optString's fallback, matching what toJson
		// leaves out.
		return new AudioItem(json.getString("uri"), json.optString("title", null),
				json.optString("description", null), json.optString("artist", null), json.optString("album", null),
				json.optString("year", null), AudioItemKind.valueOf(json.getString("kind")));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order must match the reads in CREATOR.
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(kind.name());
	}
}
