/*
 * Fetches the news feed whose address comes from an app string resource, parsing it with the
 * Android SAX parser. The result can be filtered to items dated after a given moment.
 */
package es.sw.viva.share.service;

import android.content.Context;

import es.sw.viva.share.R;
import es.sw.viva.share.bean.Message;
import es.sw.viva.share.rss.FeedParser;
import es.sw.viva.share.rss.FeedParserFactory;
import es.sw.viva.share.rss.ParserType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsService {
	
	private Context mContext;
	
	public NewsService(Context context) {
		this.mContext = context;
	}
	
	public List<Message> findMessageAfter(Date fNotificacion) {
		// The feed is downloaded and parsed again on every call; nothing is cached.
		List<Message> messages = findAll();
		List<Message> l = new ArrayList<Message>();
		for (Message message : messages) {
			// Only items strictly after the given date pass; an item with an equal timestamp is
			// left out.
			if (message.getDate().after(fNotificacion)){
				l.add(message);
			}
		}
		return l;
	}
	
	public List<Message> findAll() {
		String feedUrl = mContext.getResources().getString(R.string.property_portal_news);
		FeedParser parser = FeedParserFactory.getParser(ParserType.ANDROID_SAX,feedUrl);
		return parser.parse();
	}
}
