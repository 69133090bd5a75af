package es.sw.viva.share.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo whose natural order is by position, and whose parcel form carries only position, both
 * URIs and both ids.
 */
public class Foto implements Parcelable, Comparable<Foto> {

	private int position;
	
	private Uri uri;
	
	private Uri uriThumb;
	
	private FotoAlbum fotoAlbum;
	
	private Long id;
	
	private Long idFotoAlbum;
	
	private String title;
	
	/**
	 * @return the uriThumb
	 */
	public Uri getUriThumb() {
		return uriThumb;
	}

	/**
	 * @param uriThumb the uriThumb to set
	 */
	public void setUriThumb(Uri uriThumb) {
		this.uriThumb = uriThumb;
	}

	/**
	 * 
	 * @param position
	 * @param uri
	 * @param uriThumb
	 */
	public Foto(int position, Uri uri, Uri uriThumb) {
		this();
		this.position = position;
		this.uri = uri;
		this.uriThumb = uriThumb;
	}	

	/**
	 * 
	 * @param uri
	 */
	public Foto(Uri uri) {
		this();
		this.uri = uri;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return the uri
	 */
	public Uri getUri() {
		return uri;
	}

	/**
	 * @param uri the uri to set
	 */
	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * title and fotoAlbum are not written, so they come back null. Leaving fotoAlbum out also
	 * keeps a FotoAlbum parcel from recursing through its photos.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.position);
		// A null Uri is written as an empty string, because Uri.toString cannot be called on null.
		if (this.uri != null){
			dest.writeString(this.uri.toString());
		}else{
			dest.writeString("");
		}
		if (this.uriThumb != null){
			dest.writeString(this.uriThumb.toString());
		}else{
			dest.writeString("");
		}
		// id and idFotoAlbum go as values, so an id not yet assigned comes back null.
		dest.writeValue(this.id);
		dest.writeValue(this.idFotoAlbum);
	}
	
	public static final Parcelable.Creator<Foto> CREATOR = new Creator<Foto>() {
		public Foto createFromParcel(Parcel source) {
			return new Foto(source);
		}

		public Foto[] newArray(int size) {
			return new Foto[size];
		}
	};
	
	private Foto(Parcel in) {
		this();
		this.position = in.readInt();
		// Uri.parse returns a non-null Uri, so a null uri written before comes back as a non-null
		// empty Uri, not null.
		this.uri = Uri.parse(in.readString());
		this.uriThumb = Uri.parse(in.readString());
		this.id = (Long) in.readValue(Long.class.getClassLoader());
		this.idFotoAlbum = (Long) in.readValue(Long.class.getClassLoader());
	}

	public Foto() {
		super();
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		// Text after the last '/'. For "a/b/c.jpg" the result is "c.jpg". With no '/', lastIndexOf
		// gives -1, so the whole string is returned.
		return (this.uri!=null)?this.uri.toString().substring(this.uri.toString().lastIndexOf("/")+1):null;
	}
	
	/**
	 * @return the thumbnail file name
	 */
	public String getFileNameThumb() {
		return (this.uriThumb!=null)?this.uriThumb.toString().substring(this.uriThumb.toString().lastIndexOf("/")+1):null;
	}

	/**
	 * @return the fotoAlbum
	 */
	public FotoAlbum getFotoAlbum() {
		return fotoAlbum;
	}

	/**
	 * @param fotoAlbum the fotoAlbum to set
	 */
	public void setFotoAlbum(FotoAlbum fotoAlbum) {
		this.fotoAlbum = fotoAlbum;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}
	
	/**
	 * @return the idFotoAlbum
	 */
	public Long getIdFotoAlbum() {
		return idFotoAlbum;
	}

	/**
	 * @param idFotoAlbum the idFotoAlbum to set
	 */
	public void setIdFotoAlbum(Long idFotoAlbum) {
		this.idFotoAlbum = idFotoAlbum;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String fa = "";
		if (this.fotoAlbum != null){
			fa = this.fotoAlbum.toString();
		}
		return "Foto ["
				+ "position="
				+ position
				+ ", uri="
				+ uri
				+ ", uriThumb="
				+ uriThumb
				+ ", fotoAlbum="
				+ fotoAlbum
				+ ", id="
				+ id
				+ ", idFotoAlbum="
				+ idFotoAlbum
				+ "] perteneciente al album [" 
				+ fa + "]";
	}

	@Override
	public int compareTo(Foto another) {
		Integer i = new Integer(another.getPosition());
		Integer j = new Integer(this.position);
		// Negating another-vs-this gives this-vs-another, so sorting is ascending by position. For
		// this=2 and another=5, 5.compareTo(2)=1 is negated to -1, and this sorts first.
		return -i.compareTo(j);
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
