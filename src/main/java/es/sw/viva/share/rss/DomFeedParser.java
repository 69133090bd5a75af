/*
 * Parses the whole feed into a DOM tree and walks it by hand. The root must be rss; every channel
 * child is walked, then every item in it, and each element field of an item goes through
 * SaxFeedParser.setField. The whole document sits in memory at once, but the field mapping stays
 * the same as the SAX parser's.
 */
package es.sw.viva.share.rss;

import es.sw.viva.share.bean.Message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads rss/channel/item from a DOM tree. Like the SAX parsers, only elements without a namespace
 * count.
 */
public class DomFeedParser extends BaseFeedParser {

	public DomFeedParser(String feedUrl) {
		super(feedUrl);
	}

	@Override
	public List<Message> parse() {
		List<Message> messages = new ArrayList<Message>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(this.getInputStream()).getDocumentElement();
			// A root other than rss gives an empty list, not an error.
			if (isNamed(root, AndroidSaxFeedParser.RSS)) {
				for (Node channel = root.getFirstChild(); channel != null; channel = channel.getNextSibling()) {
					if (isNamed(channel, CHANNEL)) {
						for (Node item = channel.getFirstChild(); item != null; item = item.getNextSibling()) {
							if (isNamed(item, ITEM)) {
								Message message = new Message();
								for (Node field = item.getFirstChild(); field != null; field = field.getNextSibling()) {
									// Skips text and comment nodes; getTextContent joins all the
									// text under the field, nested markup included.
									if (field.getNodeType() == Node.ELEMENT_NODE && field.getNamespaceURI() == null) {
										SaxFeedParser.setField(message, field.getLocalName(), field.getTextContent());
									}
								}
								messages.add(message);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return messages;
	}

	/**
	 * Namespace-aware parsing gives elements a non-null local name, so the bare name is what gets
	 * compared.
	 */
	private static boolean isNamed(Node node, String name) {
		return node.getNodeType() == Node.ELEMENT_NODE && node.getNamespaceURI() == null
				&& name.equals(node.getLocalName());
	}
}
