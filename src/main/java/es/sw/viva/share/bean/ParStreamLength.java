package es.sw.viva.share.bean;

import java.io.InputStream;

/**
 * Pairs a response stream with its content length. Both keep their defaults (null and -1, unknown)
 * unless the request answered 200.
 */
public class ParStreamLength {

	/**
	 * Package-private, so code in this package can set it without the setter.
	 */
	InputStream inputStream;

	long contentLength = -1;

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}
}
