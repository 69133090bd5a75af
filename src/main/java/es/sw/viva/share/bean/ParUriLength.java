package es.sw.viva.share.bean;

import android.net.Uri;

/**
 * Pairs a Uri with a length. Either may be null, and nothing checks that they agree.
 */
public class ParUriLength {

	Uri uri;
	
	Long length;

	/**
	 * @param uri
	 * @param lenght
	 */
	public ParUriLength(Uri uri, Long lenght) {
		super();
		this.uri = uri;
		this.length = lenght;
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

	/**
	 * @return the length
	 */
	public Long getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(Long length) {
		this.length = length;
	}	
}
