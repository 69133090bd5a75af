/*
 * Models one song of a list: its position, title, "m:ss" duration, link, playback status, and
 * optional raw-resource URIs for an audio file and a chord PDF. Each constructor fills a different
 * subset of fields, either from bundled resources or from a track id and link, and the setters
 * fill the rest. toTrack copies the fields into a Track and turns the duration into seconds.
 * Equality and hashing use only id, while sorting uses pos.
 */
package es.sw.viva.share.bean;

import android.content.Context;
import android.net.Uri;

import es.sw.viva.share.bandcamp.bean.Track;

import org.apache.commons.lang3.StringUtils;

public class Song implements Comparable<Song> {

	/**
	 * Values for status. A new Song has 0, the stopped value, until setStatus changes it.
	 */
	public static int STATUS_STOPPED = 0;
	public static int STATUS_STARTED = 1;
	public static int STATUS_PAUSED = 2;
	/**
	 * The three marker strings that relativo may hold. toTrack passes relativo on unchanged.
	 */
	public static String RELATIVO_SUBE = "+";
	public static String RELATIVO_BAJA = "-";
	public static String RELATIVO_IGUAL = "=";

	private int pos;
	private String title;
	private String duration;
	private String link;
	private String relativo;
	// mp3
	private String mp3Name;
	private Uri uriSong;
	private int status;
	// acordes
	private boolean acordes;
	private String pdfName;
	private boolean mp3;
	private int mp3ByteSize;
	private int pdfByteSize;
	private Uri uriPdf;
	private Context context;
	private String downloadable;
	private String lyrics;
	private String artist;

	/**
	 * Looks up the raw resource named mp3 in the app package and builds an android.resource URI
	 * from its numeric id. With a null name, uriSong stays null. Neither the context nor the name
	 * is stored.
	 */
	public Song(Context context, int posP, String titleP, String durationP, String mp3) {
		super();
		this.pos = posP;
		this.title = titleP;
		this.duration = durationP;
		if (mp3 != null) {
			int sound = context.getResources().getIdentifier(mp3, "raw", context.getPackageName());
			this.uriSong = Uri.parse("android.resource://" + context.getPackageName() + "/" + sound);
		}
	}

	/**
	 * The PDF URI and pdfName are set only when acordesP is true and pdf is non-null. acordesP
	 * true with a null pdf leaves both null.
	 */
	public Song(Context contextP, int posP, String titleP, String durationP, boolean acordesP, String pdf) {
		super();
		this.pos = posP;
		this.title = titleP;
		this.duration = durationP;
		this.acordes = acordesP;
		this.context = contextP;
		if (acordesP && pdf != null) {
			int pdfId = context.getResources().getIdentifier(pdf, "raw", context.getPackageName());
			this.uriPdf = Uri.parse("android.resource://" + context.getPackageName() + "/" + pdfId);
			this.pdfName = pdf;
		}
	}

	public Song() {
		super();
	}


	/**
	 * The int track id is widened into the long id that equals and hashCode use.
	 */
	public Song(int posP, int track_id, String name, String link) {
		super();
		this.pos = posP;
		this.id = track_id;
		this.title = name;
		this.link = link;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Uri getUriSong() {
		return uriSong;
	}

	public void setUriSong(Uri uriSong) {
		this.uriSong = uriSong;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isAcordes() {
		return acordes;
	}

	public void setAcordes(boolean acordes) {
		this.acordes = acordes;
	}

	public Uri getUriPdf() {
		return uriPdf;
	}

	public void setUriPdf(Uri uriPdf) {
		this.uriPdf = uriPdf;
	}

	public String getPdfName() {
		return pdfName;
	}

	public void setPdfName(String pdfName) {
		this.pdfName = pdfName;
	}

	public int getMp3ByteSize() {
		return mp3ByteSize;
	}

	public void setMp3ByteSize(int mp3ByteSize) {
		this.mp3ByteSize = mp3ByteSize;
	}

	public boolean isMp3() {
		return mp3;
	}

	public void setMp3(boolean mp3) {
		this.mp3 = mp3;
	}

	public String getMp3Name() {
		return mp3Name;
	}

	public void setMp3Name(String mp3Name) {
		this.mp3Name = mp3Name;
	}

	private long id;

	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getPdfByteSize() {
		return pdfByteSize;
	}

	public void setPdfByteSize(int pdfByteSize) {
		this.pdfByteSize = pdfByteSize;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XORing its high and low halves, so songs that are
		// equal by id hash alike.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Song other = (Song) obj;
		// Only id is compared, so songs with different titles but the same id are equal, and every
		// song with id 0 equals new Song().
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Song [id=" + id + ", pos=" + pos + ", title=" + title + ", duration=" + duration + ", mp3Name="
				+ mp3Name + ", uriSong=" + uriSong + ", status=" + status + ", acordes=" + acordes + ", pdfName="
				+ pdfName + ", mp3=" + mp3 + ", mp3ByteSize=" + mp3ByteSize + ", pdfByteSize=" + pdfByteSize
				+ ", uriPdf=" + uriPdf + ", context=" + context + ", link=" + link + ", relativo=" + relativo + "]";
	}

	@Override
	public int compareTo(Song another) {
		Integer pos1 = new Integer(another.getPos());
		Integer pos2 = new Integer(this.pos);
		// Negating the other position's comparison against this one gives ascending order by pos.
		// For this.pos 1 and another.pos 3, the inner compare is positive, so the result is
		// negative and this sorts first.
		return -pos1.compareTo(pos2);
	}

	public String getDownloadable() {
		return downloadable;
	}

	public void setDownloadable(String downloadable) {
		this.downloadable = downloadable;
	}

	public String getLyrics() {
		return lyrics;
	}

	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getRelativo() {
		return relativo;
	}

	public void setRelativo(String relativo) {
		this.relativo = relativo;
	}

	public Track toTrack(String albumArtist) {
		String artistTrack = "";
		// albumArtist must be non-null. When it matches the fixed label (ignoring case),
		// artistTrack stays empty and the song's own title and artist are used. Otherwise, for
		// title "Intro" and albumArtist "Band", the track gets title "Intro - Band" and artist
		// "Band".
		if(!albumArtist.equalsIgnoreCase("VIVA MUSIC SHARE")){
			artistTrack = albumArtist;
		}
		Track track = new Track();
		track.setDuration(parseDuration(this.duration));
		track.setTrack_id(this.id);
		track.setNumber(this.pos);
		track.setTitle(StringUtils.isBlank(artistTrack)?title:(title + " - " +  artistTrack));
		// The streaming URL is set only for songs with a resolved audio URI; otherwise it is left
		// unset.
		if(this.uriSong != null){
			track.setStreaming_url(uriSong.toString());
		}
		track.setStatus(status);
		track.setDownloadable(this.downloadable);
		track.setLyrics(this.lyrics);
		track.setUrl(this.link);
		track.setRelativo(this.relativo);
		track.setArtist(StringUtils.isBlank(artistTrack)?this.artist:artistTrack);
		return track;
	}

	private Double parseDuration(String duration2) {
		Double rdo = null;
		// Reads minutes and seconds from the first two colon-separated parts, so "3:25" gives
		// 3*60+25 = 205.0. A null duration gives null, and text with no colon or a non-numeric
		// part throws.
		if(duration2 != null){
			String[] arrayDur = duration2.split(":");
			rdo = Double.valueOf(arrayDur[0]) * 60 + Double.valueOf(arrayDur[1]);
		}
		return rdo;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	
	
}
