// Small replacement for the jtwitter library (not served by any registry), written for this
// project's stub server: holds the OAuth keys and fetches pages signed with signpost.
package winterwell.jtwitter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.basic.DefaultOAuthConsumer;

public class OAuthSignpostClient {

	private final OAuthConsumer consumer;

	public OAuthSignpostClient(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret) {
		consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
		consumer.setTokenWithSecret(accessToken, accessTokenSecret);
	}

	/**
	 * GETs url with an OAuth Authorization header (the JVM proxy settings apply) and returns the
	 * body as UTF-8 text; any failure or a non-200 answer is thrown as a RuntimeException.
	 */
	String getPage(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			consumer.sign(conn);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// A non-200 answer becomes a plain RuntimeException here, where jtwitter throws
				// its own TwitterException subclasses.
				throw new RuntimeException(code + " " + conn.getResponseMessage() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException | OAuthException e) {
			throw new RuntimeException(e.getMessage() + " " + url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
