/*
 * Names the parsing strategies that FeedParserFactory can build, one parser class per value.
 */
package es.sw.viva.share.rss;

public enum ParserType {
	SAX, DOM, ANDROID_SAX, XML_PULL
}
