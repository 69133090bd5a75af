/*
 * Streams the feed through a DefaultHandler that tracks the element path by depth, building no
 * tree. A message is opened only at an item under rss/channel. Field text is gathered between
 * start and end tags, and the finished message is added when its item closes. setField is the
 * shared name-to-setter mapping that DomFeedParser also uses.
 */
package es.sw.viva.share.rss;

import es.sw.viva.share.bean.Message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads rss/channel/item with a plain SAX handler. Like AndroidSaxFeedParser, only elements
 * without a namespace count.
 */
public class SaxFeedParser extends BaseFeedParser {

	public SaxFeedParser(String feedUrl) {
		super(feedUrl);
	}

	@Override
	public List<Message> parse() {
		RssHandler handler = new RssHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(this.getInputStream(), handler);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The handler's own list is returned; a feed without items gives an empty list.
		return handler.messages;
	}

	/**
	 * Sets the field of message that the item child element name stands for; other names are
	 * ignored.
	 */
	static void setField(Message message, String name, String text) {
		// Names match exactly, case included, so "Title" sets nothing.
		if (name.equals(TITLE)) {
			message.setTitle(text);
		} else if (name.equals(LINK)) {
			message.setLink(text);
		} else if (name.equals(DESCRIPTION)) {
			message.setDescription(text);
		} else if (name.equals(PUB_DATE)) {
			message.setDate(text);
		} else if (name.equals(CATEGORY)) {
			message.setCategory(text);
		}
	}

	/**
	 * depth is 1 at rss, 2 at channel, 3 at item and 4 at the item's fields.
	 */
	private static class RssHandler extends DefaultHandler {

		List<Message> messages = new ArrayList<Message>();
		private Message currentMessage;
		private StringBuilder text = new StringBuilder();
		/**
		 * Only the first four levels are recorded; deeper elements leave the path alone.
		 */
		private String[] path = new String[4];
		private int depth;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			depth++;
			if (depth <= path.length) {
				// A namespaced element stores null, so it can neither open an item nor count as a
				// field, e.g. atom:link at depth 4.
				path[depth - 1] = uri.length() == 0 ? localName : null;
			}
			// All three ancestors are checked, so an item under another root or parent opens no
			// message.
			if (depth == 3 && ITEM.equals(path[2]) && CHANNEL.equals(path[1])
					&& AndroidSaxFeedParser.RSS.equals(path[0])) {
				currentMessage = new Message();
			}
			// Reset at every start tag, so text before a nested child is dropped: in a title
			// holding "a", an empty child, then "c", only "c" is kept.
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// One text node may come in several chunks, hence appending.
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (currentMessage != null) {
				// depth still counts the closing element here and drops only after these checks.
				if (depth == 3) {
					messages.add(currentMessage);
					currentMessage = null;
				} else if (depth == 4 && path[3] != null) {
					setField(currentMessage, path[3], text.toString());
				}
			}
			depth--;
		}
	}
}
