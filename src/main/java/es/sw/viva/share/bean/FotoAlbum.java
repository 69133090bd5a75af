package es.sw.viva.share.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An album of photos for one peopleId. fotoList starts empty but may be set to null.
 */
public class FotoAlbum implements Parcelable {

	private Long id;
	private Long peopleId;
	private String title;
	private List<Foto> fotoList = new ArrayList<Foto>();
	private Uri smallArtUrl;
	
	public FotoAlbum() {
		super();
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
	 * @return the peopleId
	 */
	public Long getPeopleId() {
		return peopleId;
	}

	/**
	 * @param peopleId the peopleId to set
	 */
	public void setPeopleId(Long peopleId) {
		this.peopleId = peopleId;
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
	
	/**
	 * @return the smallArtUrl
	 */
	public Uri getSmallArtUrl() {
		return smallArtUrl;
	}

	/**
	 * @param smallArtUrl the smallArtUrl to set
	 */
	public void setSmallArtUrl(Uri smallArtUrl) {
		this.smallArtUrl = smallArtUrl;
	}

	/**
	 * @return the fotoList
	 */
	public List<Foto> getFotoList() {
		return fotoList;
	}

	/**
	 * @param fotoList the fotoList to set
	 */
	public void setFotoList(List<Foto> fotoList) {
		this.fotoList = fotoList;
	}

	/**
	 * Adds a photo, creating the list if needed.
	 * @param f
	 * @return this album
	 */
	public FotoAlbum addFoto(Foto f){
		// Recreates the list when setFotoList(null) was called. Returns this so calls can be
		// chained.
		if (this.fotoList == null){
			this.fotoList = new ArrayList<Foto>();
		}
		this.fotoList.add(f);
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match FotoAlbum(Parcel). id and peopleId go as values, so null comes
	 * back null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.id);
		dest.writeValue(this.peopleId);
		if (this.smallArtUrl != null){
			dest.writeString(this.smallArtUrl.toString());
		}else{
			dest.writeString("");
		}
		dest.writeString(this.title);
		// Each photo is written through Foto.writeToParcel, which does not include its album
		// back-reference.
		dest.writeTypedList(fotoList);
	}

	public static final Parcelable.Creator<FotoAlbum> CREATOR = new Creator<FotoAlbum>() {
		public FotoAlbum createFromParcel(Parcel source) {
			return new FotoAlbum(source);
		}

		public FotoAlbum[] newArray(int size) {
			return new FotoAlbum[size];
		}
	};

	/**
	 * this() runs first so that fotoList exists before readTypedList fills it.
	 */
	private FotoAlbum(Parcel in) {
		this();
		this.id = (Long) in.readValue(Long.class.getClassLoader());
		this.peopleId = (Long) in.readValue(Long.class.getClassLoader());
		// An empty string written for a null smallArtUrl is read back as a non-null empty Uri.
		this.smallArtUrl = Uri.parse(in.readString());
		this.title = in.readString();
		// Photos read back have a null fotoAlbum and title, because Foto does not parcel them.
		in.readTypedList(fotoList, Foto.CREATOR);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "FotoAlbum [id=" + id + ", peopleId=" + peopleId + ", title="
				+ title + ", smallArtUrl=" + smallArtUrl + "]";
	}

	
}
