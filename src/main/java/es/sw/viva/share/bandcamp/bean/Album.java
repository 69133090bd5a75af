/*
 * Holds an album's track list and a download-in-progress flag; the list goes out by reference, so
 * changes through getTracks or addTrack all hit the same list.
 */
package es.sw.viva.share.bandcamp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of one discography entry, plus the flag the adapter sets while the whole album
 * downloads.
 */
public class Album {

	private List<Track> tracks = new ArrayList<Track>();

	private boolean inProgress;

	public Album() {
	}

	/**
	 * Keeps the given list itself, so later changes to it show here too.
	 */
	public Album(ArrayList<Track> tracks) {
		this.tracks = tracks;
	}

	/**
	 * The list is kept as an ArrayList, so callers may cast it back.
	 */
	public List<Track> getTracks() {
		return tracks;
	}

	public void addTrack(Track track) {
		this.tracks.add(track);
	}

	public boolean isInProgress() {
		return inProgress;
	}

	public void setInProgress(boolean inProgress) {
		this.inProgress = inProgress;
	}
}
