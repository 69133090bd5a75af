/*
 * A record for a people entry whose type is one of "artista", "publicacion", "sello" or "portal".
 * It can be built by Jackson from JSON through the annotated constructor or field by field with
 * setters, and it can be passed between Android components as a Parcel. The string date
 * fechaModificacion and the Date fechaModificacionCalculada are kept in step through the shared
 * FORMATTER_EXCEL, and both non-default constructors set the string through setFechaModificacion
 * so the Date is derived. Equality and hashing depend on id alone.
 */
package es.sw.viva.share.bd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class People implements Parcelable {
	
	/**
	 * Shared by every instance for both parsing and formatting. It is lenient by default, so
	 * "2014-13-01 00:00" rolls over into January of the next year instead of failing.
	 * parse(String) ignores trailing text, so "2014-03-05 18:30:59" gives 18:30.
	 */
	public static SimpleDateFormat FORMATTER_EXCEL = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());	
	/**
	 * These are the values the setType javadoc lists, but setType stores any string without
	 * checking it against them.
	 */
	public static String PEOPLE_TYPE_ARTISTA = "artista";
	public static String PEOPLE_TYPE_PUBLICACION = "publicacion";
	public static String PEOPLE_TYPE_SELLO = "sello";
	public static String PEOPLE_TYPE_PORTAL = "portal";
	
	private Long id;
	private String name;
	private String urlMain;
	private String twitterName;
	private String urlFacebook;
	private String type;
	private String urlItunes;
	private String urlSpotify;
	private String bandcampId;
	private String bandcampIdOther;
	private String urlArt;
	private String operacion;
	private String fechaModificacion;
	/**
	 * Derived from fechaModificacion at minute precision. The two setters below each overwrite the
	 * other field.
	 */
	private Date fechaModificacionCalculada;
	private String urlRssTour;
	private String urlRssNews;
	private String recomendado;
	private Long popularidad;
	private String biografia;
	private Boolean altDiscography;
	private Boolean photo;
	private Boolean video;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrlMain() {
		return urlMain;
	}
	public void setUrlMain(String urlMain) {
		this.urlMain = urlMain;
	}
	public String getTwitterName() {
		return twitterName;
	}
	public void setTwitterName(String twitterName) {
		this.twitterName = twitterName;
	}
	public String getUrlFacebook() {
		return urlFacebook;
	}
	public void setUrlFacebook(String urlFacebook) {
		this.urlFacebook = urlFacebook;
	}
	public String getType() {
		return type;
	}
	/**
	 * Tipo:
	 * artista, 
	 * publicacion, 
	 * sello, y
	 * portal.
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}
	public String getUrlItunes() {
		return urlItunes;
	}
	public void setUrlItunes(String urlItunes) {
		this.urlItunes = urlItunes;
	}
	public String getUrlSpotify() {
		return urlSpotify;
	}
	public void setUrlSpotify(String urlSpotify) {
		this.urlSpotify = urlSpotify;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getBandcampId() {
		return bandcampId;
	}
	public void setBandcampId(String bandcampId) {
		this.bandcampId = bandcampId;
	}
	public String getOperacion() {
		return operacion;
	}
	public void setOperacion(String operacion) {
		this.operacion = operacion;
	}
	public String getFechaModificacion() {
		return fechaModificacion;
	}
	/**
	 * Also parses the value into fechaModificacionCalculada; unparseable values are ignored.
	 * @param fechaModificacion
	 */
	public void setFechaModificacion(String fechaModificacion) {
		this.fechaModificacion = fechaModificacion;
		try {
			// Trimming lets " 2014-03-05 18:30 " parse. A null or unparseable string throws here,
			// and the exception is caught, so the Date keeps whatever value it already had rather
			// than being cleared.
			this.fechaModificacionCalculada = FORMATTER_EXCEL.parse(fechaModificacion.trim());
		} catch (Exception e) {
		}
	}
	/**
	 * @return the bandcampIdOther
	 */
	public String getBandcampIdOther() {
		return bandcampIdOther;
	}
	/**
	 * @param bandcampIdOther the bandcampIdOther to set
	 */
	public void setBandcampIdOther(String bandcampIdOther) {
		this.bandcampIdOther = bandcampIdOther;
	}
	@Override
	public String toString() {
		// urlArt is printed under the label smallArtUrl, and the derived Date is not printed.
		return "People [id="
				+ id
				+ ", name="
				+ name
				+ ", urlMain="
				+ urlMain
				+ ", twitterName="
				+ twitterName
				+ ", urlFacebook="
				+ urlFacebook
				+ ", type="
				+ type
				+ ", urlItunes="
				+ urlItunes
				+ ", urlSpotify="
				+ urlSpotify
				+ ", bandcampId="
				+ bandcampId
				+ ", smallArtUrl="
				+ urlArt
				+ ", operacion="
				+ operacion
				+ ", fechaModificacion="
				+ fechaModificacion
				+ ", altDiscography="
				+ altDiscography
				+ ", photo="
				+ photo
				+ ", video="
				+ video
				+ ", urlRssTour="
				+ urlRssTour
				+ ", urlRssNews="
				+ urlRssNews
				+ ", recomendado="
				+ recomendado
				+ ", popularidad="
				+ popularidad
				+ ", biografia="
				+ biografia
				+ ", bandcampIdOther=" + bandcampIdOther + " ]";
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id is hashed, which matches equals. A null id gives 31, and id 5 gives 31 * 1 + 5 =
		// 36.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass is never equal to a plain
		// People, even when the ids match.
		if (getClass() != obj.getClass())
			return false;
		People other = (People) obj;
		// Two records with null ids count as equal here, whatever their other fields hold.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	/**
	 * @return the fechaModificacionCalculada
	 */
	public Date getFechaModificacionCalculada() {
		return fechaModificacionCalculada;
	}
	/**
	 * @param fechaModificacionCalculada the fechaModificacionCalculada to set
	 */
	public void setFechaModificacionCalculada(Date fechaModificacionCalculada) {
		this.fechaModificacionCalculada = fechaModificacionCalculada;

		try {
			// The string is rebuilt to minute precision, so a Date at 18:30:45 is stored as
			// "…18:30". If formatting throws, the exception is caught and the string keeps its
			// previous value while the Date field has already changed.
			this.fechaModificacion = FORMATTER_EXCEL.format(fechaModificacionCalculada);
		} catch (Exception e) {
		}
	}
	/**
	 * @return the urlRssTour
	 */
	public String getUrlRssTour() {
		return urlRssTour;
	}
	/**
	 * @param urlRssTour the urlRssTour to set
	 */
	public void setUrlRssTour(String urlRssTour) {
		this.urlRssTour = urlRssTour;
	}
	/**
	 * @return the urlRssNews
	 */
	public String getUrlRssNews() {
		return urlRssNews;
	}
	/**
	 * @param urlRssNews the urlRssNews to set
	 */
	public void setUrlRssNews(String urlRssNews) {
		this.urlRssNews = urlRssNews;
	}
	/**
	 * @return the recomendado
	 */
	public String getRecomendado() {
		return recomendado;
	}
	/**
	 * @param recomendado the recomendado to set
	 */
	public void setRecomendado(String recomendado) {
		this.recomendado = recomendado;
	}
	/**
	 * @return the popularidad
	 */
	public Long getPopularidad() {
		return popularidad;
	}
	/**
	 * @param popularidad the popularidad to set
	 */
	public void setPopularidad(Long popularidad) {
		this.popularidad = popularidad;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id and popularidad go as values so that null comes back null; a null flag goes as false.
		dest.writeValue(this.id);
		// writeString keeps a null as null on the reading side. Every field must be read back in
		// the private Parcel constructor in exactly this order.
		dest.writeString(this.name);
		dest.writeString(this.urlMain);
		dest.writeString(this.twitterName);
		dest.writeString(this.urlFacebook);
		dest.writeString(this.type);
		dest.writeString(this.urlItunes);
		dest.writeString(this.urlSpotify);
		dest.writeString(this.bandcampId);
		dest.writeString(this.bandcampIdOther);
		dest.writeString(this.urlArt);
		dest.writeString(this.operacion);
		dest.writeString(this.fechaModificacion);
		dest.writeString(this.urlRssTour);
		dest.writeString(this.urlRssNews);
		dest.writeString(this.recomendado);
		dest.writeValue(this.popularidad);
		dest.writeString(this.biografia);
		// A flag that was null before writing is read back as Boolean false, not null.
		dest.writeByte((byte) (Boolean.TRUE.equals(altDiscography) ? 1: 0));
		dest.writeByte((byte) (Boolean.TRUE.equals(photo) ? 1: 0));
		dest.writeByte((byte) (Boolean.TRUE.equals(video) ? 1: 0));
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild People objects and arrays from
	 * a Parcel.
	 */
	public static final Parcelable.Creator<People> CREATOR = new Creator<People>() {
		public People createFromParcel(Parcel source) {
			return new People(source);
		}

		public People[] newArray(int size) {
			return new People[size];
		}
	};

	/**
	 * Only the string date is read back; setFechaModificacion parses fechaModificacionCalculada
	 * from it again.
	 */
	private People(Parcel in) {
		// This cast relies on the writeValue call in writeToParcel, which stores a Long or a null.
		this.id  = (Long) in.readValue(Long.class.getClassLoader());
		this.name = in.readString();
		this.urlMain = in.readString();
		this.twitterName = in.readString();
		this.urlFacebook = in.readString();
		this.type = in.readString();
		this.urlItunes = in.readString();
		this.urlSpotify = in.readString();
		this.bandcampId = in.readString();
		this.bandcampIdOther = in.readString();
		this.urlArt = in.readString();
		this.operacion = in.readString();
		// If the string came back null, trim throws inside the setter and the exception is caught,
		// so the Date stays null.
		setFechaModificacion(in.readString());
		this.urlRssTour = in.readString();
		this.urlRssNews = in.readString();
		this.recomendado = in.readString();
		this.popularidad = (Long) in.readValue(Long.class.getClassLoader());
		this.biografia = in.readString();
		// Any byte other than 1 becomes false.
		this.altDiscography = (in.readByte() == 1)?true:false;
		this.photo = (in.readByte() == 1)?true:false;
		this.video = (in.readByte() == 1)?true:false;
	}	

	/**
	 * @return the biografia
	 */
	public String getBiografia() {
		return biografia;
	}
	/**
	 * @param biografia the biografia to set
	 */
	public void setBiografia(String biografia) {
		this.biografia = biografia;
	}
	/**
	 * @return the altDiscography
	 */
	public Boolean isAltDiscography() {
		// This returns null for an object made with the no-argument constructor, or from JSON
		// without this key, because the field is a Boolean. Once the primitive setter has been
		// called, the value can no longer be null.
		return altDiscography;
	}
	/**
	 * @param altDiscography the altDiscography to set
	 */
	public void setAltDiscography(boolean altDiscography) {
		this.altDiscography = altDiscography;
	}
	/**
	 * @return the photo
	 */
	public Boolean isPhoto() {
		return photo;
	}
	/**
	 * @param photo the photo to set
	 */
	public void setPhoto(boolean photo) {
		this.photo = photo;
	}
	/**
	 * @return the video
	 */
	public Boolean isVideo() {
		return video;
	}
	/**
	 * @param video the video to set
	 */
	public void setVideo(boolean video) {
		this.video = video;
	}
	
	/**
	 * Every field, including the three flags, starts null.
	 */
	public People() {
		super();
	}
	/**
	 * Jackson passes each named JSON property into the matching parameter, and a missing key
	 * arrives as null. urlItunes and urlSpotify have no parameter here, so they stay null when an
	 * object is built this way.
	 */
	@JsonCreator
	public People(@JsonProperty("id")Long id, @JsonProperty("name")String name, 
			@JsonProperty("urlMain")String urlMain,
			@JsonProperty("twitterName")String twitterName, 
			@JsonProperty("urlFacebook")String urlFacebook,
			@JsonProperty("type")String type,
			@JsonProperty("bandcampId")String bandcampId, 
			@JsonProperty("bandcampIdOther")String bandcampIdOther,
			@JsonProperty("operacion")String operacion, 
			@JsonProperty("fechaModificacion")String fechaModificacion, 
			@JsonProperty("urlRssTour")String urlRssTour, 
			@JsonProperty("urlRssNews")String urlRssNews,
			@JsonProperty("recomendado")String recomendado,
			@JsonProperty("popularidad")Long popularidad, 
			@JsonProperty("biografia")String biografia, 
			@JsonProperty("altDiscography")Boolean altDiscography, 
			@JsonProperty("photo")Boolean photo, 
			@JsonProperty("video")Boolean video,
			@JsonProperty("urlArt")String urlArt) {
		super();
		this.id = id;
		this.name = name;
		this.urlMain = urlMain;
		this.twitterName = twitterName;
		this.urlFacebook = urlFacebook;
		this.type = type;
		this.bandcampId = bandcampId;
		this.bandcampIdOther = bandcampIdOther;
		this.urlArt = urlArt;
		this.operacion = operacion;
		// Going through the setter fills fechaModificacionCalculada as well. A null or badly
		// formatted date leaves that field null.
		setFechaModificacion(fechaModificacion);
		this.urlRssTour = urlRssTour;
		this.urlRssNews = urlRssNews;
		this.recomendado = recomendado;
		this.popularidad = popularidad;
		this.biografia = biografia;
		this.altDiscography = altDiscography;
		this.photo = photo;
		this.video = video;
	}
	/**
	 * @return the urlArt
	 */
	public String getUrlArt() {
		return urlArt;
	}
	/**
	 * @param urlArt the urlArt to set
	 */
	public void setUrlArt(String urlArt) {
		this.urlArt = urlArt;
	}	
}
