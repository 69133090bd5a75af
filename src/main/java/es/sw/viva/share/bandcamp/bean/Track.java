/*
 * Holds one track's metadata and its player state. status takes one of the STATUS_ values, and
 * inProgress and inQueue are plain flags. Several setters take an Object and convert it by exact
 * class name, so a value may arrive as Integer, Long, Double or String depending on the field.
 * Natural order follows the track number, ascending.
 */
package es.sw.viva.share.bandcamp.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class Track implements Comparable<Track>{
	
	private String title;
	private Integer number;
	private Double duration;
	private String release_date;
	private String downloadable;
	private String url;
	private String streaming_url;
	private String small_art_url;
	private String large_art_url;
	private String artist;
	private String album_id;
	private String band_id;
	
	private Long track_id;
	
	private String lyrics;
	private String about;
	private String credits;
	
	private String relativo;
	
	private boolean inProgress;
	
	/**
	 * Values for status; a new Track starts at 0, which is STATUS_STOPPED.
	 */
	public static  int STATUS_STOPPED = 0;
	public static  int STATUS_STARTED = 1;
	public static  int STATUS_PAUSED = 2;
	
	private int status;

	private boolean inQueue;
	
	

	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRelease_date() {
		return release_date;
	}

	public void setRelease_date(String release_date) {
		this.release_date = release_date;
	}

	public String getDownloadable() {
		return downloadable;
	}

	/**
	 * Null leaves the earlier value in place. Integer and Long become decimal text, and any other
	 * type is also ignored.
	 */
	public void setDownloadable(Object downloadable) {
		if( downloadable != null ){
			if(downloadable.getClass().getName().equals("java.lang.Integer")){
				this.downloadable = String.valueOf((Integer)downloadable); 			
			}else if(downloadable.getClass().getName().equals("java.lang.Long")){
				this.downloadable  = String.valueOf((Long)downloadable);			
			}else if(downloadable.getClass().getName().equals("java.lang.String")){
				this.downloadable  = (String)downloadable;
			}
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStreaming_url() {
		return streaming_url;
	}

	/**
	 * A String is stored as is. Any other non-null value is cast to a JSONObject and its mp3-128
	 * entry taken. A missing key prints the JSONException and stores null; a value of another
	 * class throws ClassCastException.
	 */
	public void setStreaming_url(Object streamingUrl) {
		if( streamingUrl != null ){
			if(streamingUrl.getClass().getName().equals("java.lang.String")){
				this.streaming_url = (String)streamingUrl;
			}else {
				String stre = null;
				try {
					stre = (String)((JSONObject)streamingUrl).get("mp3-128");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				this.streaming_url = stre;			
			}
		}
	}

	public String getLyrics() {
		return lyrics;
	}

	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}
	
	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getSmall_art_url() {
		return small_art_url;
	}

	public void setSmall_art_url(String small_art_url) {
		this.small_art_url = small_art_url;
	}

	public String getLarge_art_url() {
		return large_art_url;
	}

	public void setLarge_art_url(String large_art_url) {
		this.large_art_url = large_art_url;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}

	public String getBand_id() {
		return band_id;
	}

	public void setBand_id(String band_id) {
		this.band_id = band_id;
	}
	
	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public Double getDuration() {
		return duration;
	}

	/**
	 * Accepts Double or Integer, so Integer 215 becomes 215.0. A Long or a String is ignored, and
	 * null throws NullPointerException.
	 */
	public void setDuration(Object duration) {
		if( duration.getClass().getName().equals("java.lang.Double")){
			this.duration = (Double)duration; 			
		}else if(duration.getClass().getName().equals("java.lang.Integer")){
			this.duration = ((Integer)duration).doubleValue();			
		}
	}

	public Long getTrack_id() {
		return track_id;
	}

	public void setTrack_id(Object track_id) {
		// Null throws NullPointerException here; a type other than Integer, Long or String is
		// ignored.
		if( track_id.getClass().getName().equals("java.lang.Integer")){
			this.track_id = ((Integer)track_id).longValue(); 			
		}else if(track_id.getClass().getName().equals("java.lang.Long")){
			this.track_id  = (Long)track_id;		
		}else if(track_id.getClass().getName().equals("java.lang.String")){
			this.track_id  = Long.valueOf((String)track_id);
		}
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "Track [title=" + title + ", number=" + number + ", duration="
				+ duration + ", streaming_url=" + streaming_url
				+ ", small_art_url=" + small_art_url + ", artist=" + artist
				+ ", track_id=" + track_id + ", album_id=" + album_id
				+ ", band_id=" + band_id + ", status=" + status
				+ ", relativo=" + relativo + ", artist=" + artist
				+ "]";
	}

	public boolean isInProgress() {
		return inProgress;
	}

	public void setInProgress(boolean inProgress) {
		this.inProgress = inProgress;
	}

	public String getRelativo() {
		return relativo;
	}

	public void setRelativo(String relativo) {
		this.relativo = relativo;
	}

	@Override
	public int compareTo(Track another) {
		return -new Integer(another.getNumber().intValue())
				.compareTo(new Integer(this.number.intValue()));
	}

	public boolean isInQueue() {
		return inQueue;
	}

	public void setInQueue(boolean inQueue) {
		this.inQueue = inQueue;
	}
}
