/*
 * Plain holder for one video's fields; several fields have only a setter, so they are stored but
 * never read back through this class.
 */
package es.sw.viva.share.bean;

import android.net.Uri;

/**
 * A video row from the bridge. idPeople is 0 when the video belongs to no artist.
 */
public class Video {

	/**
	 * The boxed fields stay null when no value is set, unlike the primitive idPeople.
	 */
	private Integer id;
	private long idPeople;
	private String title;
	private Integer pos;
	private Uri url;
	private Uri thumb;
	private String description;
	/**
	 * Typed as Object, so whatever the caller passes is kept without conversion.
	 */
	private Object releaseDate;
	private Integer weight;
	private String tipo;
	private String origen;
	private String origenId;

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Boxes the primitive on the way out, so the result is never null.
	 */
	public Long getIdPeople() {
		return idPeople;
	}

	public void setIdPeople(long idPeople) {
		this.idPeople = idPeople;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPos(Integer pos) {
		this.pos = pos;
	}

	public Uri getUrl() {
		return url;
	}

	public void setUrl(Uri url) {
		this.url = url;
	}

	public Uri getThumb() {
		return thumb;
	}

	public void setThumb(Uri thumb) {
		this.thumb = thumb;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setReleaseDate(Object releaseDate) {
		this.releaseDate = releaseDate;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public void setOrigen(String origen) {
		this.origen = origen;
	}

	public String getOrigenId() {
		return origenId;
	}

	public void setOrigenId(String origenId) {
		this.origenId = origenId;
	}
}
