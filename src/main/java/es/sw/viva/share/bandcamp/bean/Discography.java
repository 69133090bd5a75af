/*
 * Holds one discography entry with its ids, artist, art URLs and release date. The id and
 * downloadable setters take an Object and accept Integer, Long or String, matched by exact class
 * name; any other type leaves the field unchanged. The release date is kept as a Date, which
 * compareTo uses to put newer entries first, and as a month-year display string.
 */
package es.sw.viva.share.bandcamp.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Discography {
	
	Album album;
	
	Long album_id;
	String title;
	Long band_id;
	String artist;
	String downloadable;
	String large_art_url;
	String url;
	String small_art_url;
	String release_date;
	Long track_id;
	boolean bandcamp;
	
	Date releaseDate;

	public String getDownloadable() {
		return downloadable;
	}
	/**
	 * A null argument throws NullPointerException at getClass. Numbers are stored as their decimal
	 * text.
	 */
	public void setDownloadable(Object object) {
		if( object.getClass().getName().equals("java.lang.Integer")){
			downloadable = ((Integer)object).toString(); 			
		}else if(object.getClass().getName().equals("java.lang.Long")){
			downloadable  = ((Long)object).toString();			
		}else if(object.getClass().getName().equals("java.lang.String")){
			downloadable  = (String)object;
		}
	}
	public String getLarge_art_url() {
		return large_art_url;
	}
	public void setLarge_art_url(String large_art_url) {
		this.large_art_url = large_art_url;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getSmall_art_url() {
		return small_art_url;
	}
	public void setSmall_art_url(String small_art_url) {
		this.small_art_url = small_art_url;
	}
	public Long getAlbum_id() {
		return album_id;
	}
	
	public String getArtist() {
		return artist;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRelease_date() {
		return release_date;
	}
	public void setRelease_date(Object object) {
		String rd = null;
		
		if( object.getClass().getName().equals("java.lang.Integer")){
			rd  = ((Integer)object).toString();			 			
		}else if(object.getClass().getName().equals("java.lang.Long")){
			rd  = ((Long)object).toString();			 			
		}else if(object.getClass().getName().equals("java.lang.String")){
			rd  = (String)object;			 			
		}

		// rd is seconds since the epoch, so "86400" becomes 86,400,000 ms, a Date in early January
		// 1970. An unsupported type leaves rd null, and parseLong then throws
		// NumberFormatException, so neither field changes.
		Date rdDate = new Date( Long.parseLong(rd) * 1000 );
		this.releaseDate = rdDate;
		
		// Month and year follow the device's default locale, e.g. "Jan 1970" under English, so the
		// text differs between languages.
		SimpleDateFormat formater = new SimpleDateFormat("MMM yyyy", Locale.getDefault() );		
		this.release_date = formater.format(rdDate);
		
	}
	public Long getBand_id() {
		return band_id;
	}
	public Long getTrack_id() {
		return track_id;
	}
	/**
	 * Unlike the album and track id setters, this one throws NullPointerException on null. A
	 * String must parse as a long, or Long.valueOf throws NumberFormatException.
	 */
	public void setBand_id(Object object) {
		if( object.getClass().getName().equals("java.lang.Integer")){
			band_id = ((Integer)object).longValue(); 			
		}else if(object.getClass().getName().equals("java.lang.Long")){
			band_id  = (Long)object ;			
		}else if(object.getClass().getName().equals("java.lang.String")){
			band_id  = Long.valueOf((String)object);
		}
	}
	public void setAlbum_id(Object object) {
		// Null clears the id rather than throwing.
		if( object == null ){
			album_id = null;
		}else if( object.getClass().getName().equals("java.lang.Integer")){
			album_id = ((Integer)object).longValue(); 			
		}else if(object.getClass().getName().equals("java.lang.Long")){
			album_id  = (Long)object;		
		}else if(object.getClass().getName().equals("java.lang.String")){
			album_id  = Long.valueOf((String)object);
		}
	}
	public void setTrack_id(Object object) {
		if( object == null ){
			track_id = null;
		}else if( object.getClass().getName().equals("java.lang.Integer")){
			track_id = ((Integer)object).longValue(); 			
		}else if(object.getClass().getName().equals("java.lang.Long")){
			track_id  = (Long)object;		
		}else if(object.getClass().getName().equals("java.lang.String")){
			track_id  = Long.valueOf((String)object);
		}
	}


	public Album getAlbum() {
		return album;
	}


	public void setAlbum(Album album) {
		this.album = album;
	}

	@Override
	public String toString() {
		return "Discography [album_id=" + album_id + ", title=" + title
				+ ", band_id=" + band_id + ", artist=" + artist
				+ ", downloadable=" + downloadable + ", large_art_url="
				+ large_art_url + ", url=" + url + ", small_art_url="
				+ small_art_url + ", release_date=" + release_date
				+ ", track_id=" + track_id + "]";
	}

	public void setBandcamp(boolean bandcamp) {
		this.bandcamp = bandcamp;
	}

	public boolean isBandcamp() {
		return this.bandcamp;
	}

	/**
	 * Reverses date order, so sorting puts the newest release first: with this dated 2010 and
	 * other 2012, the result is positive. If either date is missing or other is null, it returns 1
	 * whichever side is asked, so such entries never compare as equal.
	 */
	public int compareTo(Discography other) {
		
		if ( other != null && other.getReleaseDate() != null
				&& this.releaseDate != null) {
			return other.getReleaseDate().compareTo(this.releaseDate);
		} else {
			return 1;
		}
		
	}

	public Date getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(Date releaseDate) {
		this.releaseDate = releaseDate;
	}
}
