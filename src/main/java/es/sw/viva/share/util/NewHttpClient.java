/*
 * Each call returns a new DefaultHttpClient whose route planner picks direct or proxy routes from
 * the default ProxySelector. The scheme registry stays the client's own, so only route selection
 * changes.
 */
package es.sw.viva.share.util;

import java.net.ProxySelector;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

/**
 * Builds the HTTP client every request uses. Its routes come from the JVM's ProxySelector, so it
 * honours http.proxyHost/http.proxyPort. (SystemDefaultHttpClient would too, but it calls an
 * SSLSocketFactory method that the older copy of that class in android-all lacks.)
 */
public class NewHttpClient {

	public DefaultHttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		client.setRoutePlanner(new ProxySelectorRoutePlanner(
				client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		return client;
	}
}
