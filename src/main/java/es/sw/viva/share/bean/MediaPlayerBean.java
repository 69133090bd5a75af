package es.sw.viva.share.bean;

import android.media.MediaPlayer;

import es.sw.viva.share.bandcamp.bean.Discography;

import java.util.ArrayList;

/**
 * In-memory player state: the player, the discography list, the current song, two selection
 * indexes and the looping flag. It is not Parcelable, so it does not survive being passed through
 * a Parcel.
 */
public class MediaPlayerBean {

	/**
	 * Every new bean allocates its own MediaPlayer. setMp replaces the reference and does nothing
	 * with the previous player.
	 */
	private MediaPlayer mp = new MediaPlayer();
	private int selectedChild = 0;
	private int selectedParent = 0;
	private ArrayList<Discography> dList = new ArrayList<Discography>();
	private Song song = new Song();
	private boolean looping = false;
	
	public MediaPlayerBean() {
		super();
	}

	/**
	 * @return the mp
	 */
	public MediaPlayer getMp() {
		return mp;
	}

	/**
	 * @param mp the mp to set
	 */
	public void setMp(MediaPlayer mp) {
		this.mp = mp;
	}

	/**
	 * @return the selectedChild
	 */
	public int getSelectedChild() {
		return selectedChild;
	}

	/**
	 * @param selectedChild the selectedChild to set
	 */
	public void setSelectedChild(int selectedChild) {
		this.selectedChild = selectedChild;
	}

	/**
	 * @return the selectedParent
	 */
	public int getSelectedParent() {
		return selectedParent;
	}

	/**
	 * @param selectedParent the selectedParent to set
	 */
	public void setSelectedParent(int selectedParent) {
		this.selectedParent = selectedParent;
	}

	/**
	 * @return the dList
	 */
	public ArrayList<Discography> getdList() {
		return dList;
	}

	/**
	 * @param dList the dList to set
	 */
	public void setdList(ArrayList<Discography> dList) {
		this.dList = dList;
	}

	/**
	 * @return the song
	 */
	public Song getSong() {
		return song;
	}

	/**
	 * @param song the song to set
	 */
	public void setSong(Song song) {
		this.song = song;
	}

	/**
	 * @return the looping
	 */
	public boolean isLooping() {
		return looping;
	}

	/**
	 * @param looping the looping to set
	 */
	public void setLooping(boolean looping) {
		this.looping = looping;
	}
}
