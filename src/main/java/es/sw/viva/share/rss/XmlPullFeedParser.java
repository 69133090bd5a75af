/*
 * Reads an RSS feed with Android's pull parser and turns each item element into a Message carrying
 * its link, description, publication date and title. The stream comes from the base class. Events
 * are walked until the document ends or the channel element closes. The stream is closed in every
 * case.
 */
package es.sw.viva.share.rss;

import android.util.Xml;

import es.sw.viva.share.bean.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlPullFeedParser extends BaseFeedParser {

	public XmlPullFeedParser(String feedUrl) {
		super(feedUrl);
	}

	@Override
	public List<Message> parse() {

		// The list is created on START_DOCUMENT, which the pull parser reports first after
		// setInput.
		List<Message> messages = null;
		XmlPullParser parser = Xml.newPullParser(); // init
													// XmlPullParser
		InputStream is = null;

		try {
			is = this.getInputStream();
			// A null encoding lets the parser detect it from the XML declaration or the stream.
			parser.setInput(is, null); // init. and set the
															// InputStream

			// auxiliary variables
			int eventType = parser.getEventType();
			Message currentMessage = null;
			boolean done = false;

			// scan through the XML and get the data
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					messages = new ArrayList<Message>();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();

					// Tags are matched ignoring case. Fields are read only once an item has
					// started, so the channel's own title, link and description before the first
					// item are skipped.
					if (name.equalsIgnoreCase(ITEM)) {
						currentMessage = new Message();
					} else if (currentMessage != null) {
						if (name.equalsIgnoreCase(LINK)) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the following next() moves past that tag.
							currentMessage.setLink(parser.nextText());
						} else if (name.equalsIgnoreCase(DESCRIPTION)) {
							currentMessage.setDescription(parser.nextText());
						} else if (name.equalsIgnoreCase(PUB_DATE)) {
							currentMessage.setDate(parser.nextText());
						} else if (name.equalsIgnoreCase(TITLE)) {
							currentMessage.setTitle(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// A message enters the list only when its item closes, so an item cut off by
					// the end of the input is dropped.
					if (name.equalsIgnoreCase(ITEM) && currentMessage != null) {
						messages.add(currentMessage);
					} else if (name.equalsIgnoreCase(CHANNEL)) {
						// Scanning stops when the channel closes; anything after it is not read.
						done = true;
					}
					break;
				}
				eventType = parser.next(); // move to next element
			}

		} catch (Exception e) {
			// Network and XML failures alike are rethrown unchecked. The notification task catches
			// RuntimeException for this reason.
			throw new RuntimeException(e);
		} finally {
			// Closing the stream also releases its connection.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Empty when the feed has no item elements.
		return messages;
	}

}
