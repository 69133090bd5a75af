/*
 * Maps a ParserType to a new concrete parser for the given feed URL.
 */
package es.sw.viva.share.rss;

public abstract class FeedParserFactory {
	
	public static FeedParser getParser(ParserType type, String feedUrl) {

		BaseFeedParser result = null;

		// All four ParserType values have a case, so a non-null type never yields null. A null
		// type throws NullPointerException at the switch.
		switch (type) {
		case SAX:
			result = new SaxFeedParser(feedUrl);
			break;
		case DOM:
			result = new DomFeedParser(feedUrl);
			break;
		case ANDROID_SAX:
			result = new AndroidSaxFeedParser(feedUrl);
			break;
		case XML_PULL:
			result = new XmlPullFeedParser(feedUrl);
			break;
		}
		return result;
	}
}
