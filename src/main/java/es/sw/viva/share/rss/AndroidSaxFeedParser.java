/*
 * Builds a tree of element listeners for rss, channel and item, then drives it from a standard SAX
 * reader over the feed stream. The item start listener creates a new Message, each field's end
 * listener fills it, and the item end listener appends it to the result. So fields are only ever
 * written into the item that is open. Any parse or field error, a bad link or date included, comes
 * out as a RuntimeException, and no partial list is returned.
 */
package es.sw.viva.share.rss;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import es.sw.viva.share.bean.Message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads rss/channel/item with the android.sax element tree. Only elements without a namespace
 * match, so e.g. atom:link is skipped.
 */
public class AndroidSaxFeedParser extends BaseFeedParser {

	/**
	 * Root element name, shared with the other parsers of this package.
	 */
	static final String RSS = "rss";

	/**
	 * Instance state that the listeners write, so one parser object must not run parse on two
	 * threads at once.
	 */
	private Message currentMessage;

	public AndroidSaxFeedParser(String feedUrl) {
		super(feedUrl);
	}

	@Override
	public List<Message> parse() {
		// Final because the listener classes capture it.
		final List<Message> messages = new ArrayList<Message>();
		RootElement root = new RootElement(RSS);
		// Only items directly under rss/channel match; an item at any other depth is never seen.
		Element item = root.getChild(CHANNEL).getChild(ITEM);
		item.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				currentMessage = new Message();
			}
		});
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				messages.add(currentMessage);
			}
		});
		item.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentMessage.setTitle(body);
			}
		});
		item.getChild(LINK).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentMessage.setLink(body);
			}
		});
		item.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentMessage.setDescription(body);
			}
		});
		item.getChild(PUB_DATE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentMessage.setDate(body);
			}
		});
		item.getChild(CATEGORY).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentMessage.setCategory(body);
			}
		});
		try {
			// A namespace-aware reader gives the element tree the local names it matches on, and
			// it detects the document's encoding as XmlPullFeedParser does.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(root.getContentHandler());
			reader.parse(new InputSource(this.getInputStream()));
		} catch (Exception e) {
			// Wraps the checked parser and I/O exceptions so parse keeps its signature.
			throw new RuntimeException(e);
		}
		return messages;
	}
}
