/*
 * Base for the feed parsers. The feed address is parsed once, at construction, and streams to it
 * are opened through the shared Utilities helper. Turning the stream into messages is left to each
 * subclass's parse.
 */
package es.sw.viva.share.rss;

import es.sw.viva.share.util.Utilities;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class BaseFeedParser implements FeedParser {

	// names of the XML tags
	public static final String CHANNEL = "channel";
	public static final String PUB_DATE = "pubDate";
	public static final String DESCRIPTION = "description";
	public static final String LINK = "link";
	public static final String TITLE = "title";
	public static final String ITEM = "item";
	public static final String CATEGORY = "category";
	public static final String IMAGE = "image";
	/**
	 * Inside this class, URL still means java.net.URL where a type is expected, as in the field
	 * below. In expressions, it means this string constant.
	 */
	public static final String URL = "url";

	private final URL feedUrl;

	/**
	 * A malformed address fails here as an unchecked RuntimeException wrapping
	 * MalformedURLException, so no parser is ever built with an invalid URL.
	 */
	protected BaseFeedParser(String feedUrlF) {
		try {
			this.feedUrl = new URL(feedUrlF);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	protected InputStream getInputStream() {
		return Utilities.getInputStream(feedUrl.toString());
	}

	public URL getFeedUrl() {
		return feedUrl;
	}
}
