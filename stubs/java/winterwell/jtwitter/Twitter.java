// Small replacement for the jtwitter library (not served by any registry), written for this
// project's stub server: reads a user's timeline over plain HTTP, signed by OAuthSignpostClient.
package winterwell.jtwitter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Twitter {

	static final String API_URL = "http://api.twitter.com/1.1";

	private final OAuthSignpostClient client;

	private int count = 20;
	private int maxResults = 20;
	private boolean includeRTs = true;

	/**
	 * name is the authenticating account; timeline requests name their user themselves.
	 */
	public Twitter(String name, OAuthSignpostClient client) {
		this.client = client;
	}

	/** Tweets asked of the server per request. */
	public void setCount(int count) {
		this.count = count;
	}

	/** Most statuses getUserTimeline returns. */
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public void setIncludeRTs(boolean includeRTs) {
		this.includeRTs = includeRTs;
	}

	/**
	 * Newest first; screenName may start with "@". Failures (HTTP, JSON, dates) are thrown as
	 * RuntimeException.
	 */
	public List<Status> getUserTimeline(String screenName) {
		if (screenName.startsWith("@")) {
			screenName = screenName.substring(1);
		}
		try {
			String url = API_URL + "/statuses/user_timeline.json?screen_name=" + URLEncoder.encode(screenName, "UTF-8")
					+ "&count=" + count + "&include_rts=" + includeRTs;
			JSONArray json = new JSONArray(client.getPage(url));
			List<Status> list = new ArrayList<Status>();
			// Only one request is made, so at most count statuses come back, where jtwitter makes
			// further requests until maxResults is reached.
			for (int i = 0; i < json.length() && list.size() < maxResults; i++) {
				list.add(new Status(json.getJSONObject(i)));
			}
			return list;
		} catch (JSONException e) {
			throw new RuntimeException("bad timeline for " + screenName + ": " + e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
