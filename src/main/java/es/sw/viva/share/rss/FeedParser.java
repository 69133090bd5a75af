/*
 * A single-method contract: parse returns the feed's items as Message objects.
 */
package es.sw.viva.share.rss;

import es.sw.viva.share.bean.Message;

import java.util.List;

public interface FeedParser {

	List<Message> parse();

}
